package TeltaVo.com;

public class RemoteSettings 
{
	public interface IMessageBody
	{
		String message();
		String [] Params();
		String[] Values();
	}
	
	/**
	 * The order is part of the contract. RENDERING, SENDING and WP read entries by index, so
	 * inserting or moving one shifts those constants. Entry 11 expands to
	 * "m_reply.area_hook.move.handled".
	 */
	static final public String [] m_SetOperationsTags =
	{
		"finalize_on_space", //0
		"immmediate_completion",//1
		"severe_correction",//2
		"no_ambigious_misspeling",//3
		"send_chunk", //4
		"message_on_error", //5
		"default_glass_size",//6
		"display_edit_box",//7
		"candidates_center_xy",//8
		"wp_max_candidates"//9
		,"gesture_mode"//10
		,HOOK_REPLY.ComposeAreaHookReply( HOOK_REPLY.ON_MOVE ),//11
		HOOK_REPLY.ComposeAreaHookReply( HOOK_REPLY.ON_UP ),//12
		"properties.gesture.prompt" //13	
	};
	
	/*
	 * XML specfic parameters for the invoking gesture messages 
	 * sent to the SK Rapid Data operating system
	 */
	public static class GESTURE_PROCESSING 
	{
	
		public static class GestureInterceptor extends GenericMessageBody 
		{
			public static final String GestureInterceptMessage = "gesture.interceptor";
			/**
			 * Index i here names the value the constructor stores at List[i]. Reordering breaks
			 * that pairing.
			 */
			public final static String GESTURE_INTERCEPTOR_PARAMS[] = 
			{
				"sector",
				"area", 
				"lock", 
				"tooltip"
				,"end.key"
				,"end.message"
			};
			
			/**
			 *  
			 * @param iSector collection to intersect this method should receive
			 * @param iArea area id to intersect this interception should receive
			 * @param bLock lock receving space
			 * @param sTooltip optional tooltip  
			 * @param iEndKey right ending key code 
			 * @param sEndMessage what to return to listener after all events ended
			 */
			public GestureInterceptor( int iSector, int iArea, boolean bLock, String sTooltip , 
					int iEndKey, String sEndMessage
			){
				// Parameters shares this static array, and Params() hands out copies. A null
				// tooltip or end message becomes "", so every slot holds a string.
				List = new String[ GESTURE_INTERCEPTOR_PARAMS.length ];
				Parameters = GESTURE_INTERCEPTOR_PARAMS;
				List[0] = String.valueOf( iSector ); 
				List[1] = String.valueOf( iArea );
				List[2] = String.valueOf( bLock );
				
				if( sTooltip != null )
					List[3] = sTooltip;
				else List[3] = "";
				
				List[4] = String.valueOf( iEndKey );
				if( sEndMessage != null )
					List[5] = sEndMessage;
				else List[5] = "";
				
			}
		
			@Override
			public String message() 
			{
				return GestureInterceptMessage;
			}
			
		}
		
		
		/**
		 * Same text as m_SetOperationsTags[10]; keep the two in step.
		 */
		public static final String SET_GESTURE_MODE = "gesture_mode";
	}
	
	/**
	 * XML Tags compliant format of the 
	 *  SKRapid Data message for an HOST AreaHook object 
	 */
	public static class AREA_HOOK
	{
		public static final String AREA = "area";
		public static final String CHANNEL = "evt_id";  
		public static final String SECTOR = "sector";  
	}

	/**
	 * XML Tag's compliant format of HOST message for the event processing 
	 */
	public static class HOOK_REPLY
	{
		public static final String ON_MOVE = "move";
		public static final String ON_UP = "up";
		public static final String HANDLED = "handled";
		/**
		 * Uses "area_hook", while the constants below use "area.hook". ComposeAreaHookReply builds
		 * on this one.
		 */
		public static final String AREA_HOOK = "m_reply.area_hook"; 
		public static final String AREA_HOOK_MOVE = "m_reply.area.hook.move";
		public static final String AREA_HOOK_UP = "m_reply.area.hook.up";
		public static final String AREA_HOOK_UP_HANDLED = "m_reply.area.hook.up.handled";
		public static final String AREA_HOOK_MOVE_HANDLED = "m_reply.area.hook.move.handled";
		
		public static String ComposeAreaHookReply( String sCase )
		{
			// For example, ComposeAreaHookReply(ON_UP) gives "m_reply.area_hook.up.handled".
			return AREA_HOOK + "." + sCase + "."  + HANDLED;
		} 
	}
	
	public static class REMOTELLY_SET_PROPERTY
	{
		public static final String GESTURE_PROMPT = "properties.gesture.prompt";
	}
	

	
	public static class LAYOUT
	{
		public class PlacementXY
		{
			public static final String CANDIDATES_CENTER_XY = "candidates_center_xy";
		}
	}
	
	/**
	 *  abstract body format 
	 */
	public static abstract class GenericMessageBody implements IMessageBody
	{
		public static final String PARAMTERIC_MESSAGE_ENVELOP = "messages.parametric";
		String [] List;
		String [] Parameters;
		
		@Override
		public String[] Params() 
		{
			// Copies keep callers from changing the shared name array. A subclass must set both
			// fields first, since clone on null throws NullPointerException.
			return Parameters.clone();
		}
		
		@Override
		public String[] Values() 
		{
			return List.clone();
		}
	}
	
	public static class Methods
	{
		public static class GestureInterceptRequest 
		{
			public static final String sm_Set = "methods.gesture.interceptor.set";
			
			/**
			 * Order matches sm_signature and the argument order of CreateRequest. Names differ
			 * from GESTURE_INTERCEPTOR_PARAMS, e.g. "endkey" versus "end.key".
			 */
			public static final String sm_gestureParams[] = 
			{
				"sector",
				"area",
				"lock",
				"tooltip",
				"endkey",
				"endmessage"			
			};	
			
			static public final Class sm_signature[] = 
			{
				Integer.class/*sector*/,
				Integer.class/*area*/,
				Boolean.class/*lock*/,
				String.class/*tooltip*/,
				Integer.class/*end key*/,
				String.class/*end key message*/
			};
			
			static final String sOpen = "<" + sm_Set + ">";
			static final String sClose = "</" + sm_Set + ">";
			
			/**
			 * helper handler to create parametrized methodcall 
			 * @return XML request with one nested tag per parameter
			 * @throws Exception 
			 */
			static String CreateRequest ( 
					Integer iSec,
					Integer iA,
					Boolean bLock,
					String sTooltip,
					Integer iEndKey,
					String sEndMessage
		   ) throws Exception
			{
				// Every argument must be non-null, because toString below throws
				// NullPointerException otherwise.
				Object [] arr = 
					{
							iSec,
							iA,
							bLock,
							sTooltip,
							iEndKey,
							sEndMessage
					};
				
				int iS = arr.length;
				String sRes = sOpen;
				
				for( int i = 0; i < iS; i++ )
				{
					// For example, sector 1 yields "<sector>1</sector>" right after the opening
					// "<methods.gesture.interceptor.set>".
					sRes += "<" + sm_gestureParams[ i ] + ">"
						+ arr[ i ].toString() 
						+ "</" + sm_gestureParams[i] + ">";
				}
				
				sRes += sClose ;
				
				return sRes;
				
			}
		}
	}
	
	public static class RENDERING
	{
		/**
		 * Indices into m_SetOperationsTags, e.g. 5 is "message_on_error". They must follow that
		 * array's order.
		 */
		public static final String SHOW_ERROR_MESSAGE = m_SetOperationsTags[ 5 ];
		public static final String GLASS_HEIGHT = m_SetOperationsTags[ 6 ];
		public static final String EDIT_BOX_GRAVITY = m_SetOperationsTags[ 7 ];
		public static final String INITIAL_CANDIDATES_CENTER = m_SetOperationsTags[ 8 ];
	}
	
	public static class SENDING
	{
		public static final String SEND_WHOLE_WORD = m_SetOperationsTags[ 4 ];
	}
	
	public static class WP
	{
		public static final String FINALIZE_ON_SPACE = m_SetOperationsTags[ 0 ];
		public static final String IMMEDIATE_COMPLETEION = m_SetOperationsTags[ 1 ];
		public static final String SEVERE_CORRECTIONS = m_SetOperationsTags[ 2 ];
		public static final String NO_AMBIGIOUIS_MISSPELLING = m_SetOperationsTags[ 3 ];
		public static final String MAX_CANDIDATES = m_SetOperationsTags[ 9 ];
	}
}
