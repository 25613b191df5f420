/*
 * Bridges the keyboard front end to the word-processing core. It builds the CoreFacade, keeps the
 * interfaces taken from its gate, and turns key, motion, virtual-button, timer and text events
 * into core calls or numbered notification events. The results come back through ProcessResponse,
 * which walks the chain of WordProcessingResult objects the core returns. For each result it
 * calls, by reflection, the IOnProcessingResult method mapped to that result's kind. The flags
 * m_bInitialized and m_bInProcess, the shared argument arrays and the stored languages are state
 * that all paths share. Initialize, usually driven through the Loader stub, must succeed before
 * the fire methods can reach the core, since they use the interfaces it obtains.
 */
package RalveNex.com;

import AndroidBridge.AndroidFileStreamProvider;
import AndroidBridge.AndroidImageProvider;
import AndroidBridge.StreamProvider;
import AndroidBridge.utils.ExceptionTracer;

import CyleVel.com.CoreFacade;
import CyleVel.com.IGPSink;
import CyleVel.com.ILanguage;
import CyleVel.com.InitializeParams;
import CyleVel.com.MotionControlBase;
import CyleVel.com.SkDictionary;
import CyleVel.com.TaskFactory;
import CyleVel.com.WordProcessingResult;
import CyleVel.com.interactions.Point2D;

import android.content.Context;
import android.view.KeyEvent;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.MotionControl;
import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.states.INewStateUpdated;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;

import utils.reflected.AsyncCall;
import utils.reflected.IUnknown;
import utils.reflected.ModelStub;
import utils.reflected.UrgentComponent;
import utils.reflected.creator;

@UrgentComponent
public class CoreAdapter implements IAdapterEvents, INewStateUpdated, Runnable{
	private static final boolean DEBUG=false;
	Context m_ctx;
	/**
	 * Gate of the created core. The other core interfaces below are fetched from it in
	 * InitCoreObjects, and it is also published in UrgentSharedData.
	 */
	public CoreFacade.ICoreObjectGate m_ICoreGate;
	public CoreFacade.IMotionProcessor m_IMotionProcessor;
	public CoreFacade.IWordProcessingCB m_IWPCB;
	/**
	 * Receiver of dispatched results: ProcessResponeImp invokes the mapped method on it, so it
	 * must be set through setViewControllerCallback before results arrive.
	 */
	protected IOnProcessingResult m_ICallback;
	public CoreFacade.IContentUpdate m_IContentUpdate;
	/**
	 * The core itself used as a sink: Fired takes a notification event, or null to only collect
	 * pending results, and returns the result chain.
	 */
	IGPSink m_IHostCallback;
	CoreFacade core;
	byte[] ARRAY_TEST;
	
	/**
	 * Header choice made by setHeaderContext before the core is up; Initialize applies it and then
	 * clears it.
	 */
	private volatile boolean m_bPendingHeader;
	  /**
	   * Set together with m_oPreprocessor by setPreprocessing.
	   */
	  Method m_Preprocess;
	  Object m_oPreprocessor;
	
	protected Hashtable<Integer,Integer> m_NotificationCode=new Hashtable<Integer,Integer>();
	/**
	 * Maps each result kind to its callback method and is built by InitResultProcessingMap; a kind
	 * with no entry makes dispatch of that result fail.
	 */
	Hashtable<WordProcessingResult.Result, Method> m_ResultProcessingMap=new Hashtable<WordProcessingResult.Result, Method>();
	Class m_classCallBackInterface;
	static final int m_iThresholdRad=90;
	SkDictionary dictionary=null;
	String[] m_arrNecessaryFiles={"KeyMap.txt", "values.txt"};
	/**
	 * Passed to the word processor at load and again after each language change.
	 */
	Boolean m_bAutoCorrection=new Boolean(true);
	public  CoreFacade.IKeyEvent m_IKeyEvent=null;
	
	
	/**
	 * Set by settingChanged and initCore while a load runs; only the Loader methods clear it.
	 */
	boolean  m_bInProcess=false;
	/**
	 * Becomes true as the last step of a successful InitCoreObjects; the Loader recomputes it from
	 * whether the gate and word-processing callback are non-null.
	 */
	volatile boolean m_bInitialized=false;
	/**
	 * Last non-null message from a dispatched result, with a newline added.
	 */
	String m_sLastMessage="";
	
	/**
	 * One-slot argument array reused for every reflective callback call.
	 */
	Object[] m_resArgs=new Object[1];
	/**
	 * Argument array shared by all notification events: slot 0 holds this adapter, and later slots
	 * keep values from earlier events unless overwritten.
	 */
	Object[] m_NotificationEventArgs=new Object[10];
	int m_iLastChannel=0;
	/**
	 * Counts run calls; TimeTrigger fires on every second one.
	 */
	int m_iTimerTicks=0;
	/**
	 * Receives activation and symbol-map outcomes during LoadInit.
	 */
	LoadReport m_LoadReport=new LoadReport();
	
	public boolean IsInitialized()
	{
		return m_bInitialized;
	}

	static CoreAdapter sm_oTheObject=null;
	
	CoreAdapter(){};
	
	/**
	 * Lazily creates the single adapter. Only the first call's context is kept (SKApplication's
	 * instance if that is null), and later calls ignore ctx.
	 */
	@creator(configProperties="prop.context")
	public static CoreAdapter getInstance(Context ctx)
	{
		if(sm_oTheObject==null)
		{
			sm_oTheObject=new CoreAdapter();
			if(ctx==null)
				ctx=SKApplication.getInstance();
			sm_oTheObject.m_ctx=ctx;
		}
		return sm_oTheObject;
	}
	
	void InitNotificationCodeTable()
	{
		m_NotificationCode.put(-1, 515);
		m_NotificationCode.put(0, 517);
		m_NotificationCode.put(1, 516);
	}
	
	/**
	 * Looks up, by reflection, each IOnProcessingResult method that takes one WordProcessingResult
	 * and keys it by result kind; Locked and FoundInDictionary share OnResultWordFound. All
	 * lookups sit in one try, so a missing method stops the filling there and only the kinds
	 * before it get entries.
	 */
	void InitResultProcessingMap()
	{
		try{
			m_classCallBackInterface=Class.forName("RalveNex.com.IOnProcessingResult");
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.CorrectionOptions, m_classCallBackInterface.getDeclaredMethod("OnCorrectionOptions", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.Command, m_classCallBackInterface.getDeclaredMethod("OnCommand", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.Locked, m_classCallBackInterface.getDeclaredMethod("OnResultWordFound", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.NextWordPrediction, m_classCallBackInterface.getDeclaredMethod("onResultNextWordPredicted", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.FoundInDictionary, m_classCallBackInterface.getDeclaredMethod("OnResultWordFound", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.NewWord, m_classCallBackInterface.getDeclaredMethod("OnResultNewWord", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.IndexChanged, m_classCallBackInterface.getDeclaredMethod("OnResultIndexChanged", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.EndOfWord, m_classCallBackInterface.getDeclaredMethod("OnEow", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.Rewind, m_classCallBackInterface.getDeclaredMethod("OnRewind", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.SpecialSymbol, m_classCallBackInterface.getDeclaredMethod("OnSpecialSymbol", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.Tabulation, m_classCallBackInterface.getDeclaredMethod("InsertTabMark", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.CapsLock, m_classCallBackInterface.getDeclaredMethod("OnCapsLock", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.Shift, m_classCallBackInterface.getDeclaredMethod("OnCase", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.WordCompletionMode, m_classCallBackInterface.getDeclaredMethod("OnWordComplete", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.DeleteFromDictionary, m_classCallBackInterface.getDeclaredMethod("OnDeleteFromDictionary", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.RawWordNoWP, m_classCallBackInterface.getDeclaredMethod("OnResultRawWordNoWP", new Class[]{WordProcessingResult.class}));
		  	m_ResultProcessingMap.put(WordProcessingResult.Result.BackspaceNoWP, m_classCallBackInterface.getDeclaredMethod("OnResultBackspaceNoWP", new Class[]{WordProcessingResult.class}));
		  }
		  catch (Exception ex)
		  {
			  CLog.d("debug.exception", "531 Message = "+ex.getMessage());
			  CLog.d("debug.load",
					  CoreFacade.DEBUG_PRINT.Format("!!!!!!!!!!!!!!!*********************** Exception in InitResultProcessingMap =%s***", ex.getMessage()));
		  }
	}
	
	public void setViewControllerCallback(IOnProcessingResult ICallback)
	{
		m_ICallback=ICallback;
	}
	
	/**
	 * Uses m_ICoreGate, so it works only after InitCoreObjects has set it.
	 */
	public void setLog(CoreFacade.ILog log)
	{
		m_ICoreGate.setLog(log);
	}

	Language m_CurrentLang;

	/**
	 * Runs the full start-up once: tables and core objects first. Only if the core came up does it
	 * apply the pending header choice, the character encoder from the current UI state and the
	 * motion control. Calls made while initialized only replace the stored context.
	 */
	public void Initialize(Context ctx,CoreFacade.ILog log, Language lang) throws IOException
	{
		try
		{
			m_classCallBackInterface=Class.forName("RalveNex.com.IOnProcessingResult");
		}
		catch (ClassNotFoundException e1)
		{
			CLog.d("debug.exception", "528 Message = "+e1.getMessage());
		}
		m_ctx=ctx;
		if(!m_bInitialized)
		{
			CLog.d("debug.load","!!!!!!!!!!CoreAdepter->Initialiing....");
			CLog.d("debug.locale","!!!!!!!!!!CoreAdepter->Initialiing....");
			InitNotificationCodeTable();
			InitResultProcessingMap();
			InitCoreObjects(log,lang);
			if(m_bInitialized)
			{
				// The header choice made before start-up is applied here and cleared, so it is not
				// applied twice.
				if(m_bPendingHeader)
					m_IWPCB.HeaderContext();
				else
					m_IWPCB.NoHeaderContext();
				m_bPendingHeader=false;
		        UIStateBuilder uiStateBuilder = SKApplication.getInstance().getUIStateBuilder();
				
				m_IWPCB.setExternalCharsEncoder(uiStateBuilder.getKeysOfCharacters());

		        m_ICoreGate.CreateMotionControl(MotionControl.class);
			}
	       m_IWPCB.setWPBranchRoles(new int[]{2});
	       m_IWPCB.setBranchActiveSettings(new int[]{2});

			m_bInitialized=IsInitialized();
		}
	}
	
	/**
	 * Builds the core through a TaskFactory that pairs InputStream with the file and image stream
	 * providers, then loads it with the language's symbol map. It then fetches each core interface
	 * from the gate and publishes the gate and word-processing callback in UrgentSharedData. Any
	 * exception goes to ExceptionTracer and leaves m_bInitialized false, because the flag is set
	 * as the last step in the try.
	 */
	void InitCoreObjects(CoreFacade.ILog log1,Language lang)
	{
		Class[] implementors={AndroidFileStreamProvider.class, AndroidImageProvider.class};
		Class[] indexes={InputStream.class, InputStream.class};
		TaskFactory tf;
		try
		{
				tf=TaskFactory.getInstance(indexes, implementors);
				core=(CoreFacade)tf.CreateInstance(CoreFacade.class, null);
				// The load language is remembered so settingChanged can fall back to it when
				// called without preferences.
				m_PrevLang=lang;
				m_ICoreGate=core.getGate();
				UrgentSharedData.INTERFACES.m_ICoreGate=m_ICoreGate;
				InitializeParams params=new InitializeParams();
			      SetLanguageDependants(lang, params);
			      
			     params.m_IDebug= new CLog();
			      core.LoadInit(tf, params, m_LoadReport); 
			      m_IHostCallback=core;
			      m_IMotionProcessor=m_ICoreGate.getVectorProcessor();
			      m_IWPCB=m_ICoreGate.getWordProcessingCB();
					UrgentSharedData.INTERFACES.m_IWPCB=m_IWPCB;
		          m_IContentUpdate=m_ICoreGate.accessContentUpdate();
		          m_IKeyEvent= m_ICoreGate.getKeyEvent();
		          m_ICoreGate.CreateMotionControl(MotionControl.class);
		          m_IWPCB.setAutocorrectionOn(m_bAutoCorrection);
		          m_IWPCB.setMaxExpectedCandidates(10000);
		          // The core is up: Initialize goes on with the header, the encoder and the motion control.
		          m_bInitialized=true;
		}
		catch (Exception e) {
			ExceptionTracer.dumpExceptionReport(e);
		}
	}

	/**
	 * Opens the language's symbol map through a StreamProvider that searches locally first. It
	 * hands the open stream, the language and the provider over in params, and the stream is left
	 * open for whoever reads params. A failure to open propagates to the caller.
	 */
	private void SetLanguageDependants(ILanguage lang, InitializeParams params)
			throws Exception {
		InputStream is;
		  lang.getId();
		  String sMapSrcPath=lang.getSymbolPath();
		  StreamProvider streamProvider= new StreamProvider(m_ctx);
		  streamProvider.searchLocallyFirst(true);
      	  is= streamProvider.URLInputStream(sMapSrcPath); //stream of the symbol map
      	 CLog.d("debug.wp.init", "XML AVAILABLE=="+ is.available());
      	 CLog.d("debug.wp.init", " Symbol map:input stream from "+sMapSrcPath);
	      params.m_SymbolMapInput=is;
	      params.m_Language=lang;
	      params.m_IFSAccess=streamProvider;
	}

	/**
	 * @return the host callback sink
	 */
	IGPSink getCommandSink()
	{
		return m_IHostCallback;
	}

	void setPreprocessing(Object oPreprocesor, Method mPreproces)
	{
		m_Preprocess=mPreproces;
		m_oPreprocessor=oPreprocesor;
	}

	/**
	 * Dispatches each result of the chain linked through m_Next, head first, and always returns
	 * true; a null chain dispatches nothing.
	 */
	public boolean ProcessResponse(Object o)
		{
	    	WordProcessingResult res=(WordProcessingResult)o;
	    	while(res!=null)
	    	{
	    		ProcessResponeImp(res);
	    		res=res.m_Next;
	    	}
			return true;
		}
	
	/**
	 * Routes one result to the callback method mapped for its resCurrent. A kind with no map
	 * entry, a null callback or an exception inside the callback is logged and dropped, and the
	 * caller moves on to the next result.
	 */
	private void ProcessResponeImp(WordProcessingResult res)
	{

		try
	    	{
			m_resArgs[0]=res;
			if(res.m_sMessage!=null)
				m_sLastMessage=res.m_sMessage+"\n";
	    		Method m= m_ResultProcessingMap.get(res.resCurrent);
	    		m.setAccessible(true);
	    		m.invoke(m_ICallback, m_resArgs);
	    	}
	    	catch(Exception ex)
	    	{
	    		CLog.d("debug.exception", "530 Message = "+ex.getMessage());
	    	}
	}
	
	/**
	 * Wraps args in an event with code i. With no src the new event starts a chain; otherwise it
	 * is appended to src. The chain head is returned.
	 */
	CoreFacade.NotificationEvent AttachEvent(Object[] arg, int i, CoreFacade.NotificationEvent src)
	{
		  CoreFacade.NotificationEvent ne=new CoreFacade.NotificationEvent(i, arg);
		  if(src==null)
			  src=ne;
		  else src.Append(ne);
		  return src;
	}
	
	/**
	 * Sends a single event of the given type to the core and dispatches whatever comes back.
	 */
	boolean ImplementKeyFire(int iEventType, Object[] args)
	{
	      CoreFacade.NotificationEvent ev=AttachEvent(args, iEventType, null);
		return ProcessResponse(m_IHostCallback.Fired(ev));
		  
	}
	
	
	@Override
	public boolean fireKey(KeyEvent event)
	{
		WordProcessingResult res=null;
		boolean bResult=false;
		try
		{
			if(event.getAction()==KeyEvent.ACTION_DOWN)
				res=m_IKeyEvent.press(event.getKeyCode(), event.getRepeatCount(), -1);
			else res=m_IKeyEvent.release(event.getKeyCode(), -1);
	    	bResult=ProcessResponse(res);
		}
		catch(Exception ex)
		{
		   CLog.d("debug.exception", "532 Message = "+ex.getMessage());
		}
		return bResult;
	}

	/**
	 * Sends timer event 519 with this adapter in slot 0 and the current time in slot 3 of the
	 * shared array, then dispatches the reply; errors are only logged.
	 */
	void TimeTrigger()
	{
		try
		{
		  m_NotificationEventArgs[0]=this;
		  m_NotificationEventArgs[3]=System.currentTimeMillis();
		  CoreFacade.NotificationEvent ne=new CoreFacade.NotificationEvent( 519, m_NotificationEventArgs);
			ProcessResponse(m_IHostCallback.Fired(ne));
		}
		catch (Exception e) {
			CLog.d("debug.exception", "533 Message = "+e.getMessage());
		}
	}
	
	void SinkMotionTrigger(MotionControlBase.MotionVector motion)
	{
			  fireMotion(motion,null);
	}
	
	/**
	 * Polls the core with no event, dispatching any results still pending.
	 */
	boolean ProcessAvailableResponse()
	{
		return ProcessResponse(m_IHostCallback.Fired(null));
	}
	
	@Override
	public boolean fireMotion(MotionControlBase.MotionVector vector, Point2D posOnScreen)
	{
		boolean bProcessed=false;
		try
		{
			m_IMotionProcessor.immediateProcessing(true);

				switch(vector.m_iMotionCode)
				{
					case 0: // move
						m_IMotionProcessor.MotionMove(vector.iChannel, vector.m_RecentPoint);
						bProcessed=true;
						break;
						
					case 1: // up
						m_IMotionProcessor.MotionUp(vector.iChannel, vector.m_RecentPoint);
						bProcessed=true;
						break;
							
					case -1: // down
						m_IMotionProcessor.MotionDown(vector.iChannel,vector.getStartPoint());
						bProcessed=true;
						break;			
				}
			if(bProcessed)
				ProcessResponse(m_IHostCallback.Fired(null));
		}
		catch (Exception ex)
		{
			CLog.d("debug.exception", "534 Message = "+ex.getMessage());
			bProcessed=true;
		}
		return bProcessed;
	}
		
		/**
		 * Turns a virtual button into a key press (-1) or release (1) on the given channel, with
		 * bit 0x100 set, so button 5 becomes 0x105, i.e. 261. Any other iCode sends nothing, yet
		 * ProcessResponse(null) still runs and true is returned.
		 */
		public boolean fireVirtualButton(int iCode, int idChannel, int iButton)
		{
			boolean bRes=false;
			WordProcessingResult res=null;
			try
			{
				iButton=iButton|0x100; // key code of a virtual button
	         	if(-1==iCode) // down
	        		res=m_IKeyEvent.press(iButton, 0, idChannel);
	         	else if(1==iCode) // up
	        		res=m_IKeyEvent.release(iButton, idChannel);
	        	ProcessResponse(res);
	        	bRes=true;
			}
			catch (Exception e) {
				CLog.d("debug.exception", "535 Message = "+e.getMessage());
			}
         	
			return bRes;
		}
		
	@Override
	public boolean fireVirtualButton(MotionControlBase.MotionVector vector, Point2D xyPoint, int iButton, boolean bPostError)
	{
		boolean bRes=false;
		try
		{
			if(m_IHostCallback!=null)
			{
		  		m_NotificationEventArgs=new Object[5];
				int iChannel=vector.iChannel;
				if(iChannel<0)
						return bRes;

	        	vector.getStartPoint();
	        	if(0!=vector.getActionResume())
	        		fireVirtualButton(vector.getActionResume(), vector.getChannel(), iButton);
	        	SinkMotionTrigger( vector);
			}
			bRes=true;
		}
		catch (Exception ex)
		{
			bRes=true;
			CLog.d("debug.exception", "536 Message = "+ex.getMessage());
		}
		return bRes;

	}
		   
    /**
     * Forwards the vector as a move whatever its code was, then leaves it marked as down, so the
     * caller sees code -1 afterwards rather than the original code.
     */
    public void EmulateMotionEvent(MotionControlBase.MotionVector vector)
    {
    	vector.m_iMotionCode=0; // move
    	SinkMotionTrigger(vector);
    	vector.m_iMotionCode=-1; // down
    }
    
    
 
	@Override
	public void run() {
		m_iTimerTicks++;
		if(m_iTimerTicks==2)
		{
			m_iTimerTicks=0;
			TimeTrigger();
		}
	}
	
	@Override
	public void OnWordComplete(String s)
	{
		  m_NotificationEventArgs[0]=this;
		  m_NotificationEventArgs[1]=s;
		  CoreFacade.NotificationEvent ne=new CoreFacade.NotificationEvent( 523, m_NotificationEventArgs);
			ProcessResponse(m_IHostCallback.Fired(ne));
	}
	

	@Override
	public void OnHeldOperation(String word, Boolean saysOn)
	{
		  m_NotificationEventArgs[0]=this;
		  m_NotificationEventArgs[1]=word;
		  m_NotificationEventArgs[2]=saysOn;
		  CoreFacade.NotificationEvent ne=new CoreFacade.NotificationEvent( 524, m_NotificationEventArgs);
		  ProcessResponse(m_IHostCallback.Fired(ne));
	}

	
	@Override
	public void EditWord(String word)
	{
		  m_NotificationEventArgs[0]=this;
		  m_NotificationEventArgs[1]=word;
		  CoreFacade.NotificationEvent ne=new CoreFacade.NotificationEvent( 525, m_NotificationEventArgs);
		  ProcessResponse(m_IHostCallback.Fired(ne));
	}



	/**
	 * Language to fall back to when settingChanged gets no preferences; set at load and, when
	 * bInitialize is true, from the language being replaced.
	 */
	Language m_PrevLang;
	
	@Override
	public void settingChanged(Object preferences, boolean bInitialize)
		{
		  m_bInProcess=true;
			InitializeParams params=new InitializeParams();

				if(preferences!=null)
				{
					CLog.d("debug.locale", CoreFacade.DEBUG_PRINT.Format("settingChanged %s %s ", String.valueOf(preferences), String.valueOf(m_CurrentLang)));
					// Identity check: an equal but distinct Language object still triggers a
					// reload.
					if(m_CurrentLang==preferences)
					{
						CLog.d("debug.locale", CoreFacade.DEBUG_PRINT.Format("exit "));
						return;
					}
					if(bInitialize)
							m_PrevLang=m_CurrentLang;
					m_CurrentLang=(Language)preferences;
				}
				else if(m_PrevLang!=null)
				{
					m_CurrentLang=m_PrevLang;
				}
				else 
				{
						if(bInitialize)
							m_PrevLang=new Language("US");
					 m_CurrentLang=new Language("US");
				}
			    	 		
			     	 	if(m_CurrentLang!=null)
			     	 	{
			     	 		try {
				    	 		SetLanguageDependants(m_CurrentLang, params);
			     	 		}
			     	 		catch (Exception e) {
						  CLog.d("debug.exception", "538 Message = "+e.getMessage());
						  return;
			     	 		}
		    	 			m_IContentUpdate.ChangeSource(params, null);
				    	 	// The autocorrection setting is applied again after every source change, as at load.
				    	 	m_IWPCB.setAutocorrectionOn(m_bAutoCorrection);
				    	 	ProcessResponse(m_ICoreGate.grabRecentResult());
			     	 	}
		    }
	
	@Override
	public void ForceAddWord(String word)
	{
		CoreFacade.NotificationEvent ne=CoreFacade.NotificationEvent.GenerateAddWord( this, word);
		m_IHostCallback.Fired(ne);
	}
	 
	 
    /**
     * Outcome sink given to LoadInit: failures are logged, and successes do nothing.
     */
    class LoadReport implements CoreFacade.IActivationReport
    {
    	String m_sWPFailure;
    	String m_sSymbolMapFailure=null;
    	
    	/**
    	 * Clears both stored failure texts.
    	 */
    	void Reset()
    	{
    		m_sWPFailure=null;
    		m_sSymbolMapFailure=null;
    	}
    	
    	
		@Override
		public void WPActivationComplete()
		{
		}

		@Override
		public void WPActivationFailure(String sEvent)
		{
			CLog.d("CRUSHES", "Catastrophic failure "+sEvent);
		}

		@Override
		public void SymbolReadMapOK()
		{
		}

		@Override
		public void SymbolMapReadFailure(String sEvent)
		{
			CLog.d("CRUSHES", "Catastrophic failure "+sEvent);
		}

    }


	public void OnSpecialEditor(int iType)
	{
	}


	 /**
	  * Clears only the flag and the current language. The core objects stay, a later Initialize
	  * builds a new core, and settingChanged will reload even the same language.
	  */
	 public void uninit()
	 {
		 m_bInitialized=false;
		 m_CurrentLang=null;
	 }


	/**
	 * @param b
	 */
	public void setHeaderContext(boolean b)
	{
		// Before start-up the choice is only stored, and Initialize applies it.
		if(m_bInitialized)
		{
			if(b)
				m_IWPCB.HeaderContext();
			else m_IWPCB.NoHeaderContext();
		}
		else
			m_bPendingHeader=b;
	}


	@Override
	public IUnknown queryInterface( Class iface)
	{
		if(iface.equals(getClass()) || iface.equals(INewStateUpdated.class))
			return this;
		return null;
	}


	@Override
	public void onNewState(UIState state, boolean bVewChanged) {
		if(m_bInitialized)
		{
	        UIStateBuilder uiStateBuilder = SKApplication.getInstance().getUIStateBuilder();
			m_IWPCB.setExternalCharsEncoder(uiStateBuilder.getKeysOfCharacters());

		}
	}
	
	/**
	 * Start-up and language-switch entry points. Every method locks m_flowLock, so loads and
	 * status queries made through it run one at a time.
	 */
	@ModelStub
	  class Loader implements ICoreLoader
	   {
		  Object m_flowLock=new Object(); 

		  @Override
		  @AsyncCall(callID="INITIALIZED.CONTINUE")
		  public void initCore()
		  {
			  synchronized (m_flowLock)
			{
				  // Skipped while a load runs or once the core is up, so repeated calls then do
				  // nothing.
				  if(m_bInProcess || m_bInitialized)
					  return;
				  try
				  {
				  m_bInitialized=false;
				  m_bInProcess=true;
				  try
				  {
					  // Loads with the application context, the shared log and the current
					  // language. Failures are reported, and the state is recomputed below.
					  Initialize(SKApplication.getInstance(),UrgentSharedData.ResourceAccess.getLog(), UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage);
							UrgentSharedData.INTERFACES.m_ICoreGate=m_ICoreGate;
							UrgentSharedData.INTERFACES.m_IWPCB=m_IWPCB;
				  }
				  catch (Exception e)
				  {
					  e.printStackTrace();
					  ExceptionTracer.dumpExceptionReport( e);
				  }
				  UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_IProgress=null;
				  
				  } catch (Exception e)
				   {
				   }
				  // Recomputed from whether the gate and word-processing callback exist, so it
				  // stays false if they were never obtained.
				  m_bInitialized=isInitialized();
				  m_bInProcess=false;
			}
					
		  }
			@Override
			@AsyncCall(callID = "LANGUAGE_LOADED")
		public void changeLingualSource(Language language) {
				synchronized (m_flowLock) {
					  if(m_bInProcess)
						  	return;
					
					  m_bInitialized=false;
					  try
					 {
					  settingChanged(language,false);
					 }
					  catch (Exception e)
					   {
						e.printStackTrace();
					   }
					  m_bInitialized=isInitialized();
					  m_bInProcess=false;		 
					}
			}

			@Override
			public boolean isInitialized() {
				synchronized (m_flowLock) {
					return m_bInitialized=m_ICoreGate!=null && m_IWPCB!=null;
				}
			}

			@Override
			public boolean isReady() {
				synchronized (m_flowLock) {
					return m_bInitialized && !m_bInProcess;
				}
			}
			
			@Override
			public boolean isRunning() {
				synchronized (m_flowLock) {
					return m_bInProcess;
				}
			}

	   }
	
}
