package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;
import RalveNex.com.Language;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;
import CyleVel.com.MotionControlBase;

import TelvaVel.connector.com.ISettingsCommand;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.resources.roleInView;

@ModelController
@PassiveInstance
@roleInView(role = "controller")
@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService implements IOnCommand,IOnSizeChanged, IOnProcessingResult, View.OnTouchListener, IMainUIControllerSink, IBroadcastAcceptor
{
	/**
	 * This field is static, so every service instance shares one core adapter.
	 */
	static CoreAdapter    m_RalveNex;

	boolean  isLongPress;
	
	WordListCandidatesForSelection m_selectCandidates = new WordListCandidatesForSelection();

	class DeleteWordRequest implements ISettingsCommand
	{
		@Override
		public Object act(String slot, Object param)
		{
			try
			{
				if(CoreFacade.DEBUG_PRINT.USE_LOG)
				{
					CLog.d( "debug.settings", CoreFacade.DEBUG_PRINT.Format( "DeleteWordRequest.act() " ) );
				}
				// Returns null when no word is being edited. Otherwise it returns param, even if a
				// step below failed.
				if( !m_RalveNex.m_IWPCB.isEditingAWord())
				{
					return null;
				}
				String sCurrent = m_selectCandidates.getSelectedWord();
				m_RalveNex.m_IWPCB.DeleteThisWord( sCurrent );
				if(CoreFacade.DEBUG_PRINT.USE_LOG)
				{
					CLog.d( "Finaliz"," from act" );
				}
				// The selected word is deleted first, then the word processor is reset, and only
				// then is the word finalized.
				m_RalveNex.m_IWPCB.Reset();
				m_RalveNex.m_ICoreGate.FinalizeWP( "DeleteWordRequest" );
			}
			catch( Exception e )
			{
				if(CoreFacade.DEBUG_PRINT.USE_LOG)
				{
					CLog.d( "debug.exception", "318 Message = " + e.getMessage() );
				}
			}
			return param;
		}
	}

	class OnHelp implements ISettingsCommand
	{
		@Override
		public Object act(String slot, Object param)
		{
			String sURL = "http://www.vendor.example";
			Intent   oIntentURL = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
			// InputMethodService is a Service, not an Activity. Starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
			oIntentURL.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity( oIntentURL );
			return null;
		}
	}

	class OnHelpRequest implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String sURL = "http://www.vendor.example";
			Intent   oIntentURL = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
			oIntentURL.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity( oIntentURL );
		}
	}

	class HelpImage implements Runnable
	{
		Bitmap  m_Bmp = null;
		int     m_iW = -1, m_iH = -1;
		PopupWindow     m_Popup;
		UrgentSharedData.TouchThread         m_touch;
		
		HelpImage( UrgentSharedData.TouchThread ui, int iSector )
		{
			// Both constructors ignore their arguments and leave an empty instance, so IsValid()
			// is false.
			SetEmptyInstance();
		}

		HelpImage( UrgentSharedData.TouchThread ui, String sHelp, int iSector )
		{
			SetEmptyInstance();
		}

		boolean IsValid()
		{
			return m_Bmp != null;
		}

		private void SetEmptyInstance()
		{
			m_Bmp = null;
			m_iW = m_iH = 0;
			if( m_touch != null )
			{
				m_touch.m_bmpDemonstrate = null;
			}
			m_touch = null;
		}

		
		@Override
		public void run()
		{
			try
			{
				if(CoreFacade.DEBUG_PRINT.USE_LOG)
				{
					CLog.d( "debug.help", "Recyscling" );
				}
				// The touch thread's reference is dropped before recycle(), so it no longer holds
				// the bitmap being recycled. Any failure, including unset fields, is logged and
				// ignored.
				m_touch.m_bmpDemonstrate = null;
				m_Bmp.recycle();
				m_Popup.dismiss();
			}
			catch( Exception e )
			{
				if(CoreFacade.DEBUG_PRINT.USE_LOG)
				{
					CLog.d( "debug.exception", "309 Message = " + e.getMessage() );
				}
			}
		}
	};

	class PathHelperImp implements IPathHelper
	{
		@Override
		public String MapToHelp(String sResource)
		{
			String sPath = null;
			try
			{
				Language oLang = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage;
				// m_sGraphicsPath is concatenated as is, so it needs its trailing separator:
				// "gfx/" + "help/" + "a.png" gives "gfx/help/a.png". Returns null if the lookup
				// throws.
				sPath = oLang.m_sGraphicsPath + "help/" + sResource;
			}
			catch( Exception e )
			{
				if(CoreFacade.DEBUG_PRINT.USE_LOG)
				{
					CLog.d( "debug.exception", "308 Message = " + e.getMessage() );
				}
			}
			return sPath;
		}
	};
	
	class KeyEventCombination implements Runnable
	{
		int                         m_iLen=0;
		InputConnection             m_ic;
		KeyEvent                    m_Main;
		KeyEvent[]                  m_arrOpen,m_arrClose;
		
		/**
		 * A null arrEnvelop throws here. Events are built once, so run() replays the same objects
		 * each time it is posted.
		 */
		KeyEventCombination( InputConnection ic, int[] arrEnvelop, int iOwn )
		{
			m_ic = ic;
			m_iLen = arrEnvelop.length;

			m_Main = new KeyEvent(KeyEvent.ACTION_MULTIPLE, iOwn);
			m_arrOpen  = new KeyEvent[m_iLen];
			m_arrClose = new KeyEvent[m_iLen];

			for( int pi=0; pi < m_iLen; pi++)
			{
				m_arrOpen[pi]  = new KeyEvent( KeyEvent.ACTION_DOWN, arrEnvelop[pi] );
			}
			// modifier keys are released in reverse order of pressing
			for( int pi=m_iLen-1; pi >= 0; pi--)
			{
				m_arrClose[m_iLen-1-pi]  = new KeyEvent( KeyEvent.ACTION_UP, arrEnvelop[pi] );
			}
		}

		@Override
		public void run()
		{
			// Order matters: every envelope key goes down, then the main key is sent as
			// ACTION_MULTIPLE, then the keys go up in reverse.
			if( m_arrOpen != null )
			{
				for( int pi=0; pi < m_iLen; pi++)
				{
					m_ic.sendKeyEvent( m_arrOpen[pi] );
				}
				m_ic.sendKeyEvent(m_Main);
				for( int pi=0; pi < m_iLen; pi++)
				{
					m_ic.sendKeyEvent( m_arrClose[pi] );
				}
			}
		}
	}

	class handle_scpecial implements IFunctionHook
	{
		@Override
		public boolean onPressEvent(MotionControlBase.MotionVector vector)
		{
			// The press is never consumed. Only move and release are handled.
			return false;
		}

		@Override
		public boolean onMoveEvent(MotionControlBase.MotionVector vector)
		{
			{
				String sState = m_RalveNex.m_ICoreGate.get_State();
				if( sState.contains( "mode" ))
				{
					((UrgentSharedData.TouchThread)vector.m_oAttachedUI).setPrompt( LingualUtilities.translatePrompt( UrgentSharedData.UI_MESSAGES_ID.LETTERS ),"onMoveEvent 1" );
				}
				else
				{
					((UrgentSharedData.TouchThread)vector.m_oAttachedUI).setPrompt( LingualUtilities.translatePrompt( UrgentSharedData.UI_MESSAGES_ID.SPECIAL ),"onMoveEvent 2" );
				}
			}
			return true;
		}

		@Override
		public boolean onReleaseEvent(MotionControlBase.MotionVector vector)
		{
			// Layers other than 0 and 1 are left unchanged, but the release still counts as
			// handled.
			switch( m_RalveNex.m_ICoreGate.getLayer())
			{
			case 0:
				{
					if(CoreFacade.DEBUG_PRINT.USE_LOG)
					{
						CLog.d( "debug.switch", "onReleaseEvent.Layer 0->1" );
					}
					WrapChangeLayer( 0,0," onReleaseEvent" );
					UrgentSharedData.sm_StateDescription.setPreciseLock( true, "TryHook().case3,case0" );
				}
				break;
			case 1:
				{
					if(CoreFacade.DEBUG_PRINT.USE_LOG)
					{
						CLog.d( "debug.switch", "onReleaseEvent.Layer 1->0" );
					}
					m_RalveNex.m_ICoreGate.ChangeLayer( 0 );
					UrgentSharedData.sm_StateDescription.setPreciseLock( false, "TryHook case3,case1" );
				}
				break;
			}
			return true;
		}
	}

	public class WordProcessingWatchDog implements IScheduledMotionJob
	{
		long                  m_lStartTick = -1;
		boolean               m_bLongPress = false;
		boolean               m_bLongPressUsed = false;
		int                   m_iFrozenTicks = 0;

		boolean   isLongPress()
		{
			return m_bLongPress;
		}

		@Override
		public void run()
		{
			if( m_Vector != null )
			{
				if( m_Vector.getCurrentSector() == 0 )
				{
					// A long press means the touch stayed in sector 0 for more than 400 ms after
					// Set(). It is only detected when run() is called.
					if( !m_bLongPress && (System.currentTimeMillis() - m_lStartTick > 400 ))
					{
						m_bLongPress = true;
					}
					// m_bLongPressUsed lets the fine-tuning swipe start only once per gesture.
					// Set() clears both flags for the next one.
					if( m_bLongPress && !m_bLongPressUsed)
					{
						m_bLongPressUsed = true;
						if(CoreFacade.DEBUG_PRINT.USE_LOG)
						{
							CLog.d( "debug.swipe", CoreFacade.DEBUG_PRINT.Format( "(-)WordProcessingWatchDog.run m_bLongPress" ) );
						}
						m_RalveNex.m_ICoreGate.TrySetFineTunningSwipe();
						QueryPendingFineSwipe();
						m_RalveNex.m_ICoreGate.TrigSwipe();
						SelectFlyingBitmap();
						UrgentSharedData.sm_ViewCollection.setInvalidate();
						if(CoreFacade.DEBUG_PRINT.USE_LOG)
						{
							CLog.d( "debug.swipe", CoreFacade.DEBUG_PRINT.Format( "(+)WordProcessingWatchDog.run m_bLongPress" ) );
						}
					}
				}
			}
		}

		private void QueryPendingFineSwipe()
		{
			if(  m_RalveNex.m_ICoreGate.HasFineTunningCorrection())
			{
				UrgentSharedData.TouchThread touch = (UrgentSharedData.TouchThread)m_Vector.m_oAttachedUI;
				try
				{
					TryGenerateDynamicBmpFromWP( true );
				}
				catch( Exception e )
				{
					if(CoreFacade.DEBUG_PRINT.USE_LOG)
					{
						CLog.d( "debug.exception", "305 Message = " + e.getMessage() );
					}
				}
			}
		}

		private MotionControlBase.MotionVector  m_Vector;

		@Override
		public boolean Set(MotionControlBase.MotionVector vector)
		{
			// A gesture is taken only while a word is being edited. When false is returned, the
			// previous vector and flags stay as they were.
			boolean bAcceptable = false;
			if( m_RalveNex.m_IWPCB.isEditingAWord() )
			{
				m_Vector = vector;
				m_lStartTick = System.currentTimeMillis();
				m_bLongPress = false;
				m_bLongPressUsed = false;
				bAcceptable = true;
			}
			return bAcceptable;
		}

		void SelectFlyingBitmap()
		{
			int iSwipeStatus = m_RalveNex.m_ICoreGate.SwipeActionStatus();
			UrgentSharedData.TouchThread touch = (UrgentSharedData.TouchThread)m_Vector.m_oAttachedUI;
			if(CoreFacade.DEBUG_PRINT.USE_LOG)
			{
				CLog.d( "debug.trace", CoreFacade.DEBUG_PRINT.Format( "SelectFlyingBitmap SwipeActionStatus=%d", iSwipeStatus ) );
			}
			// Only status 1 during a long press swaps the flying bitmap. Status -1 only redraws,
			// and any other value does nothing.
			switch( iSwipeStatus )
			{
			default:
				break;
			case -1:
			{
				if( !isLongPress() )
				{
				}
				UrgentSharedData.sm_ViewCollection.setInvalidate();
			}
			break;
			case 1:
				if( isLongPress() )
				{
					if(CoreFacade.DEBUG_PRINT.USE_LOG)
					{
						CLog.d( "debug.trace", CoreFacade.DEBUG_PRINT.Format( "SelectFlyingBitmap SwipeActionStatus=%d", iSwipeStatus ) );
					}
					touch.setFlyingBitmap( TryGenerateDynamicBmpFromWP( false ), "WordProcessingWatchDog.SelectFlyingBitmap" );
				}
				break;
			}
		}

		@Override
		public boolean Motion()
		{
			try
			{
				if( isLongPress())
				{
					if(CoreFacade.DEBUG_PRINT.USE_LOG)
					{
						CLog.d( "debug.swipe", CoreFacade.DEBUG_PRINT.Format( "LongPress, action->%d" , m_Vector.getActionResume()) );
					}
					switch( m_Vector.getActionResume())
					{
					default:
						break;
					// Finishing the fine-tuning passes its result back to the core wrapper before
					// the vector is released.
					case MotionEvent.ACTION_UP:
					{
						m_RalveNex.ProcessResponse( m_RalveNex.m_ICoreGate.FinalizeFineTunning());
						// Marking the vector unavailable and clearing m_Vector ends the job:
						// isActive() turns false. A later call with no vector throws, the
						// exception is logged, and the method still returns true.
						m_Vector.m_bAvailable = false;
						m_Vector = null;
					}//finish it
					}
				}
				else
				{
					switch( m_Vector.getActionResume())
					{
					default:
						break;
					case MotionEvent.ACTION_UP:
					{
						m_Vector.m_bAvailable = false;
						m_Vector = null;
					}//finish it
					}
				}
			}
			catch( Exception e )
			{
				if(CoreFacade.DEBUG_PRINT.USE_LOG)
				{
					CLog.d( "debug.exception", "306 Message = " + e.getMessage() );
				}
			}
			return true;
		}

		@Override
		public boolean isActive()
		{
			return m_Vector != null;
		}

		@Override
		public IScheduledMotionJob getDelegate()
		{
			return null;
		}
	}

	class Relocator implements IMultisourceMotionFlow
	{
		MotionControlBase.MotionVector[]   m_Vectors;
		long                               m_iSetTime = System.currentTimeMillis();
		boolean                            m_bRelease = false;
		int                                m_iJobID = -1;
		int                                m_iActiveCount = 0;

		@Override
		public void run()
		{
			if( ! isActive())
			{
			}

		}

		@Override
		public boolean Set( MotionControlBase.MotionVector[] vectors, int jobID )
		{
			m_Vectors = vectors;
			m_iJobID = jobID;
			m_iSetTime = System.currentTimeMillis();
			m_bRelease = false;
			return true;
		}

		@Override
		public boolean Motion( MotionControlBase.MotionVector mVector )
		{
			if(CoreFacade.DEBUG_PRINT.USE_LOG)
			{
				CLog.d( "debug.reloc", CoreFacade.DEBUG_PRINT.Format( "Relocate isActive->[%s], m_bRelease->[%s] count->[%d]", Boolean.toString( isActive()), Boolean.toString(m_bRelease), m_iActiveCount));
			}
			if( isActive())
			{
				if( m_bRelease )
				{
				}
				else
				{
					MotionControlBase.MotionVector mCandidate = null;
					// The scan stops at the first match. The vector is handled only if it belongs
					// to the set passed to Set(). Otherwise false is returned so another flow can
					// take it.
					for( int iV = 0, iSz = m_Vectors.length; iV < iSz && mCandidate == null ; iV ++)
					{
						if( m_Vectors[iV].equals( mVector ))
						{
							mCandidate = mVector;
						}
					}
					if( mCandidate != mVector )
					{
						if(CoreFacade.DEBUG_PRINT.USE_LOG)
						{
							CLog.d( "debug.reloc", "<<< EXIT 0 >>>" );
						}
						return false;			//not for us
					}
					int iAction = mCandidate.getActionResume();
					int iSector = m_RalveNex.m_IMotionProcessor.sector();
					UrgentSharedData.TouchThread uiData = (UrgentSharedData.TouchThread)mCandidate.m_oAttachedUI;
					switch( iSector )
					{
					default:
					{
						if(CoreFacade.DEBUG_PRINT.USE_LOG)
						{
							CLog.d( "debug.reloc", "<<< EXIT 1 >>>" );
						}
						break;
					}
					// Only a touch-down in sector 3 or 7 shows the relocation prompt and counts it
					// in m_iActiveCount.
					case 3:
					case 7:
					{
						switch( iAction )
						{
						default:
							break;
						case MotionEvent.ACTION_DOWN:
						{
							uiData.setPrompt( LingualUtilities.translatePrompt( UrgentSharedData.UI_MESSAGES_ID.REL_ING ), "Motion" );
							m_iActiveCount ++;
						}
						break;
						}
						break;
					}
					}
				}
				return true;
			}
			return false;
		}

		@Override
		public boolean isActive()
		{
			// A null or empty vector array keeps the flow inactive, and then Motion() always
			// returns false.
			return (m_Vectors != null && m_Vectors.length > 0);
		}

		@Override
		public IMultisourceMotionFlow getDelegate()
		{
			return null;
		}

		@Override
		public void Reset()
		{
		}

		@Override
		public int id()
		{
			return m_iJobID;
		}

		class SynchWordViewPosition implements Runnable
		{
			int    m_iCount = 0;
			/**
			 * Handler() binds to the Looper of the constructing thread, so that thread must have
			 * one.
			 */
			Handler m_Handler = new Handler();

			SynchWordViewPosition()
			{
				m_Handler.post( this );
			}

			@Override
			public void run()
			{
				// The first run reposts itself once, so the second pass runs after the handler's
				// queue has moved on by one round.
				if(m_iCount == 0 )
				{
					m_Handler.post( this );
					m_iCount ++;
				}
				else
				{
					if(CoreFacade.DEBUG_PRINT.USE_LOG)
					{
						CLog.d( "debug.words", CoreFacade.DEBUG_PRINT.Format( "CALL CheckIntersection" ) );
					}
				}
			}
		}
	}
}
