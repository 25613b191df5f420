package com.si.sk.ime.server;

import InputMethod.api.thirdparty.com.IMessageReceiver;
import InputMethod.api.thirdparty.com.IRegistrarAdvise;
import InputMethod.api.thirdparty.com.queryInterfaceHelper;

import Web.com.IRequestImplementer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import bridalia.com.ThreadPooling;

import com.si.sk.ime.server.states.IStateKeys;
import com.si.sk.ime.server.utilities.ModelConnector;
import com.sk.ime.wearable.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.torvivel.commerce.users.CommerceProvider;
import org.torvivel.commerce.users.ICommerceResultIme;
import org.torvivel.commerce.users.skCommerceUserException;
import org.torvivel.commerce.users.skImeUser;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import sk.tools.connect.IUnknown;

import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;
import utils.reflected.ReflectedClass;

/**
 * Implements IMessageReceiver<DefaultHandler> so commands can also arrive as messages: getReceiver
 * hands out a parser that writes into the same command table, and end() reports the grants state
 * again.
 */
public class WebGrantsController implements IMessageReceiver<DefaultHandler>
{

 

  static final boolean DEBUG=false;
  
  static final boolean DEBUG_=false || DEBUG;


   /**
    * TransactGrantsPump appends "/activate" or "/advise" to this, giving for example
    * sk.remote.grants.http/advise.
    */
   private final static String EXPECTED_PATH = "sk.remote.grants.http"; // prefix of the "Expected" request header

  
  /**
   * Rendering mode for the current server message. ProcessGrantCommand falls back to "hidden" and
   * TryMessage to "html". A continue decision shows the message only when this is non-empty and
   * not "hidden".
   */
  String  m_sServerMessageRendering="";

   /**
    * ALERT_HEADER and QUERY_ELEMENT are the tag names CommandParser reacts to: nothing is read
    * until a body element has opened, and after it only span elements carry keyed values.
    */
   final static String ALERT_HEADER = "body";
   final static String QUERY_ELEMENT = "span";
   /**
    * Span id that hands parsing over to a LanguagesHandler.
    */
   final static String IMPORT_LANGUAGES_ID = "languages";
   final static String LANGUAGE_LIST_RECORD_ID = "language_list";
   public final static String RECORD_PERMISSION = "permission";
   public final static String RECORD_REJECTS = "rejects";
   public final static String RECORD_REJECT_CAUSE = "rejects.cause";
   public final static String RECORD_SCHEDULED_CONNECTION_FAILURE = "connection.failure.count";
 
   private final static String EXPIRATION_MESSAGE_ID = "grants.expire.message";
   private final static String DEFAULT_EXPIRATION_MESSAGE = "grants.expire.message_text";
   

   /**
    * One day in milliseconds, 86,400,000, which still fits in an int.
    */
   private final static int TOTAL_VERIFICATION_PERIOD = 1 * 24 * 60 * 60 * 1000; 
   
   final static String ENTRY_HASH_CODE = "ENTRY_HASH_CODE_AMAZON";
   final static String ENTRY_DEVICE_ID = "ENTRY_DEVICE_OS";
   
   public final static int CODE_PUMP = 1;
   
   /**
    * HOUR_MSC is computed in int (3,600,000) and stored as long. DAY_MSC and MONTH_MSC multiply
    * that long, so MONTH_MSC = 2,592,000,000 does not overflow.
    */
   public final static long HOUR_MSC = 60 * 60 * 1000;
   public final static long DAY_MSC = 24 * HOUR_MSC;
   final static long DEBUG_TRIAL = 3 * HOUR_MSC;
   
   public final static long MONTH_MSC = 30 * DAY_MSC;
   
   public final static String      LAST_UPDATE_ID                   = "last_update_msc";
    
 
   /**
    * Used by ProcessGrantCommand when the reply has no on_expire value; it is then stored as the
    * expiration action with the message "expired".
    */
   public final static String      DEFAULT_EXPIRATION_ACTION		="freeze";//just apply settings
   public final static long      DEFAULT_EVAAL_TIME= MONTH_MSC;
	/**
	 * Hours between pumps assumed when the reply has no parsable pump_freq; ProcessGrantCommand
	 * multiplies it by Grants.HOUR into m_lSchedulingTime.
	 */
	public final static long    DEFAULT_PUMP_FREQ_HOURS= 12;


		public final static String      GRANTS_EXPIRATION_ID                   = "grants.expire.tick";		

		public final static String        LICENSE_AGREED                   = "security.license";

		
	    /**
	     * Replaced by the path passed to getInstance when the controller is built;
	     * TransactGrantsPump posts every request to this value.
	     */
	    static String m_ServerURL="http://203.0.113.10/SkUsersAuthenticationTest/services/auth.htm";

    public static class FAILURES
    {
      public static final String NO_CONNECTION =    "-connection";
      public static final String FROZEN =           "freeze";
      public static final String STOPPED =          "stop";
      public static final String HALTED =           "halt";
      public static final String INIT_FIRST =       "init";
    }
    
    
    public static String      THIS_PRODUCT_LICENSE        = "1.license";
    
	/**
	 * Fields the server restricts, split from the '$'-separated grants_restrict value. It is
	 * static, so every caller of getRestrictedFields reads the same array, and each gets a copy.
	 */
	private static String[] m_arrRestrictions =new String[0]; 

	
 
	 CommerceProvider  m_AmazonCommerceProvider;//=null
	    
     
     
    public static long TRIAL_PERIOD_MONTHS = 1;

    
    /**
     * The arithmetic is long from the 1000L onward. One month gives 1000*60*60*24*30 =
     * 2,592,000,000 ms, which would overflow an int.
     */
    static long getTrialPeriod()
    {
    	long lTrial = 1000L * 60 * 60 * 24 * 30 *  TRIAL_PERIOD_MONTHS;

    	return lTrial;
    }
    
    

    /**
     * Created in getInstance before the controller, because the constructor already calls
     * m_IsNetwork on it.
     */
    static  Model sm_model;

    
    //UI related event type
    public static interface IWebGrantsCollectionEvent
    {
        final static String FAILED_GRANTS = "IWebGrantsCollectionEvent.failedGrants";
        final static String OK = "IWebGrantsCollectionEvent.OK";
        final static String FAILED_NET = "IWebGrantsCollectionEvent.needsNetwork";
        final static String WARNING = "IWebGrantsCollectionEvent.warning";
        
        void failure ( String sReason ,String sMessage);
        
        void permission();// positive resume
        
        void warning(String sDetails );
        
        void serverMessage(String sMessage,String sRendering);//both message and rendering
        
        void queryingUpdates(); // label that service initiates links and goes over nw
        
        void sendingRequest();
 
    }


    
    /**
     * Shared commerce user. InitWebClients fills in its device, version and campaign, and onLoaded
     * or onNextScanningResult replace it with the user the provider returns.
     */
    static skImeUser sm_User=new skImeUser();

    /**
     * Returns the shared user, which the commerce callbacks may replace at any time.
     */
    public static skImeUser getImeUserAmazon()
	{
		return sm_User;
	}

    
    private String m_sErrorMessage;
    byte[] m_arrByte = null;

    HashMap<Integer, Runnable> m_tableJobs = new HashMap<Integer, Runnable>();

    /**
     * Subscribers keyed by host class, so each class holds at most one handler.
     * WebGrantsCollectionEventsInt iterates them for every event.
     */
    HashMap<Class,IWebGrantsCollectionEvent> m_tableEvents=new HashMap<Class, IWebGrantsCollectionEvent>();

    /**
     * Current grants state. loadGrantsControl replaces it as a whole, and saveGrantsControl writes
     * it back after each pump and after a commerce user is recorded.
     */
    Grants                       m_grants       = new Grants();

   WebGrantsCollectionEventsInt  m_IEvents      = new WebGrantsCollectionEventsInt();

    HashMap<String, String> m_ControlHeaders  = new HashMap<String, String>();

    /**
     * Values parsed from the reply, keyed by span id (message, command, grants_dur, grants_itick,
     * lup_id, on_expire, pump_freq, grants_restrict, rendering); cleared before each XML parse.
     */
    HashMap<String, String> m_dictCommands = new HashMap<String, String>();
 
   
   // incoming commands
  
   CommandParser                 m_oParser      = new CommandParser(m_dictCommands);


    Context m_ctx;

    private InputStream is;

    /**
     * Set after each pump in PumpImplementer and before each advise request in pumpGrants.
     */
    long m_LastCheck = System.currentTimeMillis();

    int iTick = 0;
    int m_iCountDown = 3;
    /**
     * Field initializers run in order, so this executor exists before m_pumper below is
     * constructed with it.
     */
    PumpImplementer m_pumpImplementer=new PumpImplementer();

    Pumper m_pumper=new Pumper(m_pumpImplementer);

    /**
     * go() sets it again when the application reports invalid server info, and pumpGrants clears
     * it on each advise request.
     */
    boolean m_bForcePump = true;

	 /**
	  * Maps the three interfaces queryInterface can be asked for onto this instance.
	  */
	 queryInterfaceHelper m_Helper= new queryInterfaceHelper
				(
				new Class[]{WebGrantsController.class, IUnknown.class, IRegistrarAdvise.class},
				new Object[]{this        ,this,                            this}
				); 

    /**
     * True while InitWebClients has a commerce lookup in flight. It is volatile because the
     * commerce thread and its callbacks clear it while callers on other threads read it.
     */
    volatile boolean m_bInWay = false;


	
    /**
     * Only eager mode reports a state. It returns 0 when the pump thread is not running, 1 while a
     * pump is in progress, and 0 when idle and the grants do not permit work. Every other case,
     * including late and lazy mode, returns -1.
     */
    public int workStatus()
    {
    	int iRet=-1;
    	
		if(m_pumper.m_configRun.equals( IStateKeys.WebRequestConfig.eager ))
		{
			if(!m_pumper.isAlive() )
				return 0;
			else

				if(m_pumper.m_atomBusy.get())
					iRet=1;           
				else 
						{

						synchronized (sm_container) 
						{
							if(!m_grants.isPermitAnyway() )
								iRet=0;					
						}
						
						}
		}
		 
    	return iRet; 
    }
    
    /**
     * The work the Pumper runs on each wake-up: one server round, then the outcome goes to the
     * callback and the Model references, and the grants are saved.
     */
    protected class PumpImplementer implements  IExecutor 
    {
    	IDynamicAction m_IsNetwork;
        @Override
        public void execute(ISuccesFailed<?,?> strLabel)
        {
            Log.d("web_request","PumpImplementer.run");            
            int iFailed=0;

            // Failure count before this round; a rise after pumpGrants means this round did not
            // reach the server.
            iFailed = m_grants.m_nConnectionFailures;
            try
            {
            	synchronized (sm_container){}
                // Rejects are cleared first, so a reply without a rejecting decision leaves the
                // grants acceptable.
                m_grants.m_strRejects = null;
                m_grants.m_strRejectCause = null;
                
                // Any exception from the round is swallowed below, and the outcome is judged from
                // the grants alone.
                pumpGrants(strLabel);
                m_LastCheck = System.currentTimeMillis();

            }
            catch ( Exception e)
            {
            }

            if( (m_grants.m_nConnectionFailures >0 )&& iFailed < m_grants.m_nConnectionFailures)
            {
                // A null callback means the round was not started by go(). Example: the count was
                // 3 and this round fails, so it becomes 4; the grants then get the nw_policy
                // reject and the error handler is called.
                if (m_grants.m_nConnectionFailures > 3 && strLabel == null)
                {
                    try
                    {
                        m_grants.m_strRejects = "nw_policy";
                        m_grants.m_strRejectCause = "Systematic contract violation:cannot access netwrok more than 3 times";
                        sm_model.errorHandler.call("please connect to Web in order to continue.\n At the meanwhile IME system halted");

                    }  catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
                    {
                        callExceptionWrapper.printStackTrace();
                    }
                }
                else

				{
					// With a callback, the failure is reported only to it and the method returns
					// here. Neither the permission check below nor saveGrantsControl runs for this
					// round.
					if (strLabel != null)
					{
						try
						{
							strLabel.onFailed(null);

						} catch (Exception e)
						{
						}
						return;
					}

                    try
                    {
                        sm_model.m_warning.call("you must be connected to network ");
						if (strLabel != null)
							strLabel.onFailed(null);


                    }  catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
                    {
                        callExceptionWrapper.printStackTrace();
                    }
					


				}

            }
            // isPermitAnyway also lets through a record that was never initialized, as long as
            // fewer than three failures are counted.
            if( m_grants.isPermitAnyway() )
            {
				if (strLabel != null)
				{
					try
					{
						strLabel.onSuccess(null);

					} catch (Exception e)
					{
					}
				}
                try
                {
                    sm_model.m_ok.call();
                }  catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
                {
                    callExceptionWrapper.printStackTrace();
                }
                
            }
            else
            {
                try
                {
                    // m_strRejectCause may be null here when the grants fail only on the failure
                    // count.
                    sm_model.errorHandler.call( m_grants.m_strRejectCause);
                }
                catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
                {
                    callExceptionWrapper.printStackTrace();
                }

            }

            // Every path that reaches this line persists the grants, so the failure count and the
            // reject survive a restart.
            saveGrantsControl();
        }
    }


    /**
     * Background thread that sleeps on m_container between pumps and runs the IExecutor when woken
     * by wakeUp, halt or the AUTO_WAKEUP timeout.
     */
    class Pumper extends Thread
    {
        /**
         * 12 hours = 43,200,000 ms; stillInTimeout uses the same window.
         */
        long  AUTO_WAKEUP = 12*Grants.HOUR;// timeout and try again

        _container m_container = new _container();
        AtomicBoolean       m_atomBusy= new AtomicBoolean();
        
        /**
         * Set for eager mode, so the first loop pass skips the wait and pumps at once.
         */
        boolean m_bImmediateStart=false;

        volatile boolean        m_bRun = true;

		/**
		 * Callbacks queued by wakeUp, guarded by m_container; each pass takes at most one.
		 */
		List<ISuccesFailed<?, ?>> m_listData=new LinkedList<ISuccesFailed<?, ?>>(); 

        public boolean getBusy()
        {
            return m_atomBusy.get();
        }

         /**
          * Start mode: eager pumps at once, lazy pumps only for a queued callback, and late waits
          * for a wake-up or the timeout.
          */
         IStateKeys.WebRequestConfig m_configRun = IStateKeys.WebRequestConfig.late;

        /**
         * True until a pass gets past the lazy check. While it is set, each wait is preceded by a
         * permission event and m_ok.
         */
        AtomicBoolean m_refIsInitial=new AtomicBoolean(true);


        Pumper( IExecutor implementer)
        {
            m_container.m_implementer = implementer;
        }

        /**
         * A thread may only be started once; init calls this only while the thread is not alive.
         */
        void start(IStateKeys.WebRequestConfig configStart)
        {
            m_configRun = configStart;
            m_bImmediateStart= m_configRun.equals(IStateKeys.WebRequestConfig.eager);
            m_atomBusy.set(false);
            super.start();
        }


  
        void  wakeUp( final ISuccesFailed<?,?> callback)
        {
        	// A callback offered while a pump is running is not queued and is never told the
        	// outcome.
        	if( !m_atomBusy.get() )
            synchronized (m_container)
            {
            	m_listData.add(callback);
                // Wakes the run loop from its timed wait.
                m_container.notify();
            }
        }
        
        @Override
        public void run()
        {
        	
            while( m_bRun && !isInterrupted() )
            {
            	final boolean bIitial ;
                // The whole pass runs holding m_container. wakeUp's queueing and notify wait for
                // that lock, which the loop releases only inside wait() or between passes.
                synchronized (m_container)
                {
                	bIitial= m_refIsInitial.get(); 
                	ISuccesFailed<?,?> callback =null;

                	try
                	{
                    // An eager start skips this block once; every later pass waits here.
                    if( !m_bImmediateStart )
                    {
                        if( m_refIsInitial.get() )
                        {
                            if(m_IEvents!= null)
                            {
                                m_IEvents.permission();
                            }
                            try
                            {
                                sm_model.m_ok.call();
                            }
                            catch (Exception e){}

                        }



                        // Returns on notify, on the interrupt from halt (its InterruptedException
                        // is swallowed by the catch below) or after AUTO_WAKEUP.
                        m_container.wait(AUTO_WAKEUP );
                    }

                     m_bImmediateStart = false;
                     m_atomBusy.set( true);

                    if(m_container.m_implementer!= null)
                    {
						// Only the oldest queued callback is taken; any others wait for later
						// wake-ups.
						if(m_listData.size()>0)
                     		callback = m_listData.remove(0);
                        
                        // lazy mode pumps only on request
                        if( m_configRun.equals(IStateKeys.WebRequestConfig.lazy) && callback ==null)
                        {
                        	m_atomBusy.set( false);
                        	// continue skips the lines that clear m_refIsInitial. In lazy mode the
                        	// permission event and m_ok therefore fire again before each wait
                        	// until a callback has been handled.
                        	continue;
                        }
                        
                     	m_container.m_implementer.execute(callback);
                    }
                    }catch(Exception e){}
                    m_refIsInitial.set(false);
                    
                    // Only after the first completed pass, and only when it ran without a
                    // callback, is Sync posted to the handler's thread to report the outcome.
                    if( callback == null && bIitial)
                    {
                    	m_handler.post( new Sync());
                    }

                    
                    
                     m_atomBusy.set( false);
                    
                }
            }
        
        }

        /**
         * Clearing m_bRun and interrupting ends the loop even while it waits; the notify also
         * wakes the wait.
         */
        public void halt()
        {
            m_bRun = false;
            interrupt();
            synchronized (m_container)
            {
                m_container.notify();
            }
        }
        
        /**
         * Built with the no-argument constructor, so it posts to the Looper of the thread that
         * built the controller.
         */
        Handler m_handler=new Handler();
        
        /**
         * Runs on the handler's thread. It reports a failure to subscribers when the grants are
         * not OK, then TryResult re-evaluates and reports again.
         */
        class Sync implements Runnable
        {

			@Override
			public void run()
			{
				try
                    {
                        if( !m_grants.isOk() && m_IEvents != null)
                           m_IEvents.failure(
                                    m_grants.m_strRejects,
                                    m_grants.m_strRejectCause);

                        TryResult();
                    }
                    catch(Exception e){}
				
			}
        	
        }
        

      

        /**
         * Lock object for the run loop and the callback queue; it also carries the executor.
         */
        class _container
        {
            IExecutor  m_implementer;
        }

    }
    


    interface IExecutor
    {
        void execute(ISuccesFailed<?,?> callback );
    }


	/**
	 * Holder for the singleton. The holder itself is the lock for creation and for workStatus.
	 */
	static class Container
    {
        WebGrantsController m_instance;
    }
    
    static Container sm_container = new Container();


    /**
     * Double-checked creation. The Model is built first because the constructor calls its
     * m_IsNetwork. sPath is used only on the first call; later calls return the existing
     * controller with its first URL.
     */
    public static WebGrantsController getInstance(String sPath)
    {

        if( sm_container.m_instance == null )
        {
            synchronized (sm_container)
            {
                if( sm_container.m_instance == null )
                {
                    sm_model = new Model();

                    sm_container.m_instance = new WebGrantsController(sPath);

                }

            }
        }


        
        return sm_container.m_instance;
    }


    /**
     * Passing null removes the handler registered for classHost.
     */
    public void Subscribe(IWebGrantsCollectionEvent webEventsHandler,Class classHost)
    {
        if( webEventsHandler ==null )
            m_tableEvents.remove(classHost);
        else
            m_tableEvents.put(classHost,webEventsHandler);
    }

    public String errorMessage()
    {
        return m_sErrorMessage;
    }


    /**
     * Writes the reject code into slot 0 and its cause into slot 1 when the array is long enough,
     * and returns true when the grants are not OK. Example: an array of length 1 gets only the
     * code.
     */
    boolean getRejects(String[] arrLimitations )
    {
    	

        int iLen = arrLimitations.length;

        if( iLen >0 )
            arrLimitations[0] = m_grants.m_strRejects;
        if( iLen >1 )
            arrLimitations[1] = m_grants.m_strRejectCause;
        

        return !m_grants.isOk();

    }


    /**
     * Creates the grants directory under the app cache directory if it is missing; the file itself
     * appears on the first save.
     */
    File getFile()
    {

        File fDir = new File( m_ctx.getCacheDir(), "grants");

        if( !fDir.exists() )
            fDir.mkdirs();
        File file = new File(fDir, "grants.data");

        return file;

    }

    /**
     * Reads back the Java-serialized Grants. On any failure, such as no file yet or a saved record
     * that no longer matches the class, the current m_grants is kept.
     */
    void  loadGrantsControl()
    {
        try
        {
            FileInputStream fis = new FileInputStream(getFile());

            ObjectInputStream ois = new ObjectInputStream(fis);
            m_grants = (Grants) ois.readObject();

            ois.close();
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }


    }



    /**
     * Overwrites the file with the current Grants. Write errors are printed and the stream is
     * still closed.
     */
    void  saveGrantsControl()
    {

        try
        {
            FileOutputStream fos = new FileOutputStream(getFile());

            ObjectOutputStream oos = new ObjectOutputStream(fos);

            try
            {
                oos.writeObject(m_grants);
            }
            catch (Exception e)
            {

                e.printStackTrace();
            }

            oos.close();
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }


    }

    /**
     * Overwrites the static server URL, so it applies to every request.
     */
    private WebGrantsController(String sPath)
    {
    	
    	
    	m_ServerURL = sPath;

        try
        {
            // When the network action reports false, the record is stamped as initialized with lup
            // id 1. loadGrantsControl may replace this record, and InitialCheck sets tick and lup
            // id back to -1 when there is no network.
            if( !(boolean)sm_model.m_IsNetwork.exec() )
            {
                //if test-fake connection mode
                m_grants.m_lInitialTick = System.currentTimeMillis();
                m_grants.m_lupId = 1;
                m_grants.m_lastTimeOfAccess = System.currentTimeMillis();
            }
        }
        catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
        {
            callExceptionWrapper.printStackTrace();
        }


    }

    /**
     * Acts only while the pump thread is not alive. It loads and checks the grants, records the
     * event thread, picks a start mode and starts the thread.
     */
    void init(Context ctx)
    {
    	m_ctx=ctx;
    	
    	if(!m_pumper.isAlive())
    	{
            loadGrantsControl();
            InitialCheck();
            // Events raised on this thread go straight to subscribers; events from other threads
            // are posted through WebGrantsCollectionEventsInt's handler.
            m_IEvents.m_lThread=Thread.currentThread().getId();
                     

            IStateKeys.WebRequestConfig configStart =IStateKeys.WebRequestConfig.late;
            try
            {

                if(  (boolean)sm_model.m_IsNetwork.call())
                {

                }
            }
            catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
            {
                callExceptionWrapper.printStackTrace();
            }

            try
            {
                // The start mode comes from the configuration; if that call fails it stays late.
                configStart = (IStateKeys.WebRequestConfig) sm_model.m_IRequestType.call();

            }
            catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
            {
                callExceptionWrapper.printStackTrace();
            }

            // Grants that do not permit work force an eager start, and OK grants turn an eager
            // request into late. Example: a saved reject makes isPermitAnyway false, so the pump
            // starts at once; OK grants with eager configured wait for go() or the timeout.
            if( !m_grants.isPermitAnyway())
                configStart = IStateKeys.WebRequestConfig.eager;

            if(m_grants.isOk() && configStart.equals(IStateKeys.WebRequestConfig.eager ))
                configStart = IStateKeys.WebRequestConfig.late;

            m_pumper.start(configStart);
             
             
            m_ctx = ctx;
    	}
    	
    
    }
    
    void  Stop()
    {
    	m_pumper.halt();

        long  thediff = System.currentTimeMillis() - m_LastCheck;
    }
    
   
    /**
     * Shared by the pump's Sync runnable and end(): it checks expiry, then reports the grants
     * state to subscribers.
     */
    private void TryResult()
    {
        QueryForExpirations();

        try
        {
            resumeDecision();
        }
        catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
        {
            callExceptionWrapper.printStackTrace();
        }
    }
   
    /**
     * Same test PumpImplementer uses to choose between m_ok and the error handler.
     */
    boolean isWorkPermitted()
    {
    	
    	return m_grants.isPermitAnyway();
    }
   
    /**
     * Runs once from init, before the thread starts, against the record just loaded.
     */
    private void InitialCheck()
    {
                      
    	String sExpired = UrgentSharedData.sm_Environment.getExpirationDate();
        
    	if(sExpired!=null && sExpired.length()>0 )
    	{
            // Date.parse is the deprecated string parser. A past expiry translates VERSION_EXPIRED
            // and returns, skipping the restrictions, network and timeout steps below.
            long lExpired = Date.parse(sExpired);
            long lCurrent = GregorianCalendar.getInstance().getTime().getTime();
        	if( lCurrent >lExpired )
        	{
	         UrgentSharedData.INTERNATIONALIZATION.Translate( UrgentSharedData.UI_MESSAGES_ID.VERSION_EXPIRED);
        		
        		return;
        	}
    		
    	}
    	
    	
        m_arrRestrictions = new String[0];
        
       try
       {
        // A null m_strRestrictions throws here and is swallowed, leaving the empty array.
        String sRestrictions = m_grants.m_strRestrictions;
        if( sRestrictions.length()>0)
        	m_arrRestrictions = sRestrictions.split("\\$");
       }
       catch( Exception e){}
       
       
       
        m_sErrorMessage = null;
        boolean bNw  = true;


        try
        {
            bNw = (boolean)sm_model.m_IsNetwork.call();
        }
        catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
        {
            callExceptionWrapper.printStackTrace();
        }

        // Without a network the record returns to the never-initialized state with no failures,
        // which isPermitAnyway accepts (tick below zero, fewer than three failures).
        if( !bNw  )
        {
            m_grants.m_lInitialTick = -1;
            m_grants.m_lupId = -1;
            m_grants.m_nConnectionFailures = 0;
        }
        
        

        // A blocked record whose last server access was less than 12 hours ago reports its cause
        // again; otherwise the shared GRANTS state is reset.
        if( !m_grants.isPermitAnyway() && stillInTimeout() )
        {
            try
            {
                sm_model.errorHandler.call( m_grants.m_strRejectCause );
            }
            catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
            {
                callExceptionWrapper.printStackTrace();
            }
            
        }
        else
        {
            UrgentSharedData.GRANTS.Reset(false);
        }
         
    }
   
    /**
     * True when the last server access was within AUTO_WAKEUP. Example: an access 5 hours ago
     * gives 18,000,000 < 43,200,000, so true; the initial -1 gives a huge difference, so false.
     */
    private boolean stillInTimeout()
    {
    	
    	long  tLastRun =  System.currentTimeMillis() - m_grants.m_lastTimeOfAccess;
    	
    	long lTimeout = m_pumper.AUTO_WAKEUP;
    	
    	
    	boolean bTimeout = tLastRun<lTimeout;
    	
    	    	
    	return bTimeout ;
    	
    	
    }
   
    /**
     * One server round. An uninitialized record sends activate and an initialized one sends advise
     * with the next lup id; ProcessGrantCommand then applies the reply and the server's lup_id is
     * kept. Returns -1 when the round stops early and 0 otherwise.
     */
    int pumpGrants(final ISuccesFailed<?,?> strLabel) throws  ReflectedClass.CallExceptionWrapper
    {
     	 int iRes=-1;
     	 Log.d("web_request", "pump grants");
     	 
        m_arrRestrictions = new String[0];
     	 boolean bRes = true;
          final long lStartTime = System.currentTimeMillis();
          m_sErrorMessage = null;
         
		// TransactGrantsPump stamps m_lInitialTick before sending, so after this branch the record
		// counts as initialized even when no reply came back.
		if (!m_grants.isInitialized())
			{

			Log.d("web_request", "pump grants,initial tick=-1");

         	//first run
         	if( !TransactGrantsPump(true, -1))
         		m_grants.m_nConnectionFailures ++;
         	else
         	{
                m_grants.m_lastTimeOfAccess = System.currentTimeMillis();
         		m_grants.m_nConnectionFailures = 0;
         	}
             // An empty command table ends the round before any decision is applied.
             if( m_dictCommands.size() ==0 )
                 return iRes;// no commands received

        }
        else
            {
                m_bForcePump =false;
                bRes = true;
                m_LastCheck = System.currentTimeMillis();
                // Example: a stored lup id of 4 asks for 5.
                bRes = TransactGrantsPump(false, m_grants.m_lupId+1);

                if( !bRes )
                {
                    // On a failed advise the access time is updated as well, so stillInTimeout
                    // measures from the last attempt.
                    m_grants.m_lastTimeOfAccess = System.currentTimeMillis();
                    m_grants.m_nConnectionFailures++;
                    
                    return iRes;
                }
                else
                    {
                        m_grants.m_lastTimeOfAccess = System.currentTimeMillis();
                        m_grants.m_nConnectionFailures = 0;
                    }
            }

         if( bRes )
        		 bRes = ProcessGrantCommand(m_grants.m_lInitialTick);
        
         if( bRes)
         {
     		// A reply without lup_id stores 0; an unparsable one leaves the old id.
     		String sPID = m_dictCommands.get("lup_id");
     		
     		if(sPID == null)
     			sPID = "0";
     		
        	 try
        	 {
        		 m_grants.m_lupId = Long.parseLong(sPID);
        	 }
        	 catch( Exception e){}
         }
         
         return 0;     	
    	
    }
    
    
    /**
     * With one or two failures, subscribers first get permission. Then they get a failure event if
     * the grants are not OK; otherwise the shared GRANTS state is reset.
     */
    private void resumeDecision() throws  ReflectedClass.CallExceptionWrapper
    {
       
        if( m_grants.m_nConnectionFailures >0 && m_grants.m_nConnectionFailures <3 ) 
            m_IEvents.permission();

       
        if( !m_grants.isOk() )
        {
       
            if( m_IEvents != null )
           m_IEvents.failure(m_grants.m_strRejects,m_grants.m_strRejectCause);
            
        }
        else
        {
       	 UrgentSharedData.GRANTS.Reset(false);
        }
    }

    
    /**
     * Same check as Grants.isOk: initialized, no reject and at most three failures.
     */
    public boolean isLicenseAgreed()
    {
        return m_grants.isOk();
        
    }

    

    

   
    private void QueryForExpirations()
    {
        long lExpirTime = m_grants.m_lExpirationTime;
        lExpirTime = Long.MAX_VALUE;
        
        if( lExpirTime >0 )
        	return;
        
        
        long  tDiff = (lExpirTime - System.currentTimeMillis())/(60 * 60 * 1000 );

        String sUntillExpiration= UrgentSharedData.INTERNATIONALIZATION.Translate( UrgentSharedData.UI_MESSAGES_ID.EXPERATION_REMAINDER);

        if( lExpirTime > 0 && System.currentTimeMillis() > lExpirTime )
        {
        }
        
    }

    


    /**
     * Message of the current reply, "" when absent.
     */
    String m_sRoutineMessage = "";
    
    private boolean ProcessGrantCommand(final long lStartTick)
    {



        String sResponse =m_ControlHeaders.get("pragma");

        String[] arrRes =   sResponse.split("\\$");

        String sDecision = arrRes[0];
        
        m_sRoutineMessage = "";
        
        
        m_sServerMessageRendering = m_dictCommands.get("rendering");
        
        if( m_sServerMessageRendering == null )
        	 m_sServerMessageRendering = "hidden";
        
        

        m_sRoutineMessage = m_dictCommands.get("message");
        if( m_sRoutineMessage ==null )
            m_sRoutineMessage ="";
        
        
        
        // Order matters: halt is checked before stop, and TryStop also fires for a stop command
        // under any other decision.
        if( TryHalt(sDecision) )
            return false; 

        if(  TryStop(sDecision) )
            return false;
   
        if(  TryReject(sDecision) )
            return false; 
        
        // When TryAcceptContinueHeader handles the decision, the message and grants/prolong steps
        // are skipped. The expiry, restriction and frequency steps below run in both cases.
        if( !TryAcceptContinueHeader(sDecision) )
        {
        	TryMessage(sDecision);
        	
        	TryGrants(sDecision);
        }

        		// on_expire holds an action and an optional message after '$'. Example:
        		// "stop$Trial over" stores that whole string as the action and "Trial over" as the
        		// message; with no second part the message is "expired".
        		String sBehaviour=m_dictCommands.get("on_expire");	
        		
        		if(sBehaviour == null)
        		{
        			sBehaviour=DEFAULT_EXPIRATION_ACTION;
        			
        		}
        		String[] arrSplit = sBehaviour.split("\\$");
        		String sActionText = "expired";
        		
        		if(arrSplit.length>1 && arrSplit[1].length()>0)
        			sActionText = arrSplit[1];
        			
        		m_grants.m_strExpirationAction = 	sBehaviour;
        		m_grants.m_strExpirationMessage = 	sActionText;
        		
        		TryRestrictions();
        		
        		// Only a negative start tick takes the server's grants_itick; a missing or bad
        		// value keeps the current tick.
        		if( lStartTick <0 )
        		{
		 			String sITick  = m_dictCommands.get("grants_itick");
		 				
						long lTickInitial = m_grants.m_lInitialTick;
						
					
						
						try
						{
							lTickInitial = Long.parseLong(sITick);
				 		}
				 		catch (Exception e)
				 		{
				 		}
						
						m_grants.m_lInitialTick = lTickInitial;
        		}
        		
         		
    		// parseLong(null) throws NumberFormatException, so a missing pump_freq keeps 12.
    		// Example: "6" gives 6 * 3,600,000 = 21,600,000 ms.
    		long lFreq = DEFAULT_PUMP_FREQ_HOURS;
			try
			{
				lFreq = Long.parseLong(m_dictCommands.get("pump_freq"));
			}
			catch (Exception e)
			{
			}

    		 m_grants.m_lSchedulingTime = lFreq * Grants.HOUR;

    	return true;
    }


	/**
	 * A missing grants_restrict stores null in the grants; the split then throws and the previous
	 * array stays.
	 */
	private void TryRestrictions()
	{
	   	 m_grants.m_strRestrictions = m_dictCommands.get("grants_restrict");
         try
         {
        	 m_arrRestrictions = m_grants.m_strRestrictions.split("\\$");
         }
         catch( Exception e){}
	}


	/**
	 * A grants or prolong decision extends m_lExpirationTime by grants_dur and keeps the reply
	 * message.
	 */
	private void TryGrants(String sDecision)
	{
		try
    	{
	    	if( sDecision.equalsIgnoreCase("grants")  || sDecision.equalsIgnoreCase("prolong"))
	    	{
	    		ProlongGrants();
	    		m_grants.m_strServerMessage = m_dictCommands.get("message");
	    	}
    	}
    	catch(Exception e){}
	}

///this option is for a plain message without rejection
	private void TryMessage(String sDecision)
	{
    	try
    	{
	    	// Only a message decision shows text without touching rejects or expiry. Here the
	    	// rendering defaults to html, unlike the hidden default set in ProcessGrantCommand.
	    	if( sDecision.equalsIgnoreCase("message"))
	    	{
	    		m_grants.m_strServerMessage = m_dictCommands.get("message");
	    		
	    		String sFormat = "html";
	    		
	    		if(m_dictCommands.get("rendering")!= null)
	    			sFormat = m_dictCommands.get("rendering");
	    		
	    		m_sServerMessageRendering = sFormat;
	    		
	    		if(  m_IEvents !=null)
	    		 m_IEvents.serverMessage(m_grants.m_strServerMessage,m_sServerMessageRendering);	    		 
	    	}
    	}
    	catch(Exception e){}
	}
	
	
	/**
	 * Handles continue, accept and allow, and treats advise or update with command=continue as
	 * continue. Either way the reject is cleared and the initial tick comes from grants_itick or
	 * is set to now. Accept records a new grant period; continue shows a visible message and
	 * extends expiry when grants_dur is given. Returns true when handled.
	 */
	private boolean TryAcceptContinueHeader(String sDecision)
	{

	    	boolean bToContinue = sDecision.equalsIgnoreCase("continue");
	    	final boolean bAccept = sDecision.equalsIgnoreCase("accept")||sDecision.equalsIgnoreCase("allow");

	    	final  boolean bGrants = sDecision.equalsIgnoreCase("grants");
	        	
	    if(sDecision.equalsIgnoreCase("advise") || sDecision.equalsIgnoreCase("update") )
		{
			String s=m_dictCommands.get("command");
			
			if(s !=null)
			{
			if( s.equalsIgnoreCase("continue") )
				bToContinue = true;
			}
		}
			
	    		final String sMessage =m_sRoutineMessage = m_dictCommands.get("message");
	    		
	    		
	    		
	    		if( bToContinue || bAccept )
	    		{
	    		 // An empty reason makes isOk true again.
	    		 RecordLimitations("","");
	    	       
	    	 			try
	    		 		{
	    	 				String sITick  = m_dictCommands.get("grants_itick");
	    	 				
							long lTickInitial = m_grants.m_lInitialTick;
							
						
							
							try
							{
								lTickInitial = Long.parseLong(sITick);
					 		}
					 		catch (Exception e)
					 		{
					 		}
	    		 		m_grants.m_lInitialTick = lTickInitial;
	    		 		}
	    		 		catch(Exception e)
	    		 		{}
	    		 		// Ensures a non-negative tick even when neither the record nor the reply
	    		 		// had one.
	    		 		m_grants.validateTick();
	    		 		
			    		if(bAccept)
			    		{
			    			RecordGrants();
			    		}
			    		else
			    			if(bToContinue)
			    			{
			    			
			    				try
			    				{
			    				 if( m_sServerMessageRendering.length()>0 && !m_sServerMessageRendering.equalsIgnoreCase("hidden"))
			    				 {
			    				 	m_grants.m_strServerMessage = m_sRoutineMessage;
									 if(  m_IEvents !=null)
									 	m_IEvents.serverMessage(m_grants.m_strServerMessage,m_sServerMessageRendering);
			    				 }
			    				}
			    				catch(Exception e){}
			    			
				    			if( m_dictCommands.get("grants_dur")!=null)
				    				ProlongGrants();//update expiration date
			    			}
			    		   else
			    		   {
			    			   if( m_dictCommands.get("grants_dur")==null)
			    				   ProlongGrants();
			    			   else
			    				   RecordGrants();

			    		   }
	    		 return true;
	    		}

			return false;
	    	
	    	
	    	
	    		
	} 
	

	 /**
	  * Moves the expiry forward by grants_dur, or by 30 days when that is missing or bad. An
	  * expiry of 0 starts from now, and a duration of 0 sets expiry 0, which the code marks as
	  * forever. Example: expiry 0 and "2.m" give now + 60 days.
	  */
	 private void ProlongGrants()
    {
        long lDuration=2592000000L;//install by default: 30 days

        try
        {
            lDuration = grantsPeriod();
        }
        catch(Exception e)
        {}
        
        long lTickInitial = m_grants.m_lExpirationTime;
        
        if(lTickInitial == 0)
        	lTickInitial = System.currentTimeMillis(); 
        
        		
    	 if( lDuration> 0 )
         {
             lTickInitial += lDuration;
         }
         else
         {
             // forever
        	 lTickInitial  = 0;
         }


    	 m_grants.m_lExpirationTime = lTickInitial;
    		
    	 

	}


	/**
	 * Sets the grant window from the initial tick: finish = tick + duration, or near
	 * Long.MAX_VALUE for a lifetime grant. Example: tick T and "1.y" give T + 360 days, and the
	 * duration itself goes into m_lGrantsPeriod.
	 */
	private void RecordGrants()
	{
        long lDuration=2592000000L;//install by default: 30 days
        
        try
        {
        		lDuration = grantsPeriod();
        }
        catch(Exception e)
        {}

        

        
    	 // A tick below zero starts the window now.
    	 if(m_grants.m_lInitialTick < 0)
			m_grants.m_lInitialTick = System.currentTimeMillis();
    	
        long lFinish;
        
    	 if( lDuration> 0 )
         {
            lFinish  = m_grants.m_lInitialTick +lDuration;

         }
         else
         {
             lFinish = Long.MAX_VALUE - 100; //  forever
         }

    	 m_grants.m_lGrantsPeriod = lDuration;
    	 m_grants.m_lFinishGrants =  lFinish;

	}

	/**
	 * grants_dur has the form "<count>.<unit>". The unit's first letter picks 30-day months (m) or
	 * 360-day years (y), and any other letter means days. Example: "3.m" gives 3 * 30 * 86,400,000
	 * = 7,776,000,000 ms, and "0.d" returns 0 for lifetime. A missing value, a missing unit or a
	 * non-number throws, and callers keep their 30-day default.
	 */
	private long grantsPeriod()
	{
		String sPeriod = m_dictCommands.get("grants_dur");
		
		String[] arr = sPeriod.split("\\.");
		long lDay = 24 * 60 * 60 * 1000;
		
		if( arr[0].length()>0 )
		{
			arr[0] = arr[0].toLowerCase();
	    	switch (arr[1].charAt(0))
	    	{
				case 'm':lDay = lDay * 30;break;
				case 'y':lDay = lDay * 30 * 12;break;
				default: break;
	    	}
		}
		
		long lDuration = Long.parseLong(arr[0]);
		if( lDuration == 0 )
			//lifetime
		{
			
		}
		else
		{
			lDuration = lDuration * lDay;
		}
		
		return lDuration;
	}

	

	/**
	 * A reject decision keeps the command freeze, turns any other command into stop, and records a
	 * translated message.
	 */
	private boolean TryReject(String sDecision)
	{
		try
    	{
	    	
	    		if( sDecision.equalsIgnoreCase("reject"))
	    		{
	    			boolean reject = true;
	    			
	    			String sCommand =m_dictCommands.get("command");
	    			
	    			if(sCommand==null)
	    			{
	    				sCommand = "stop";
	    			}
	    			else
	    			{
	    				if( !sCommand.equalsIgnoreCase("freeze"))
	    					sCommand = "stop";
	    			}
	        		
				
					
	    			String sMessage=m_dictCommands.get("message");
	    			
	    			if(sMessage == null)
	    			{
	    				sMessage=" ";
	    			}
	    			
	        		sMessage = String.format( UrgentSharedData.INTERNATIONALIZATION.Translate(sMessage)+"% s" ,sMessage);
	    			RecordLimitations(sCommand,sMessage  );
	    			
	    			return reject;
	    		}
    	}
    	catch(Exception e){}
		return false;
	}

	/**
	 * A halt decision records the command (default "halt") and the message, or the GRANTS_HALT id
	 * when there is none.
	 */
	private boolean TryHalt(String sDecision)
	{
		try
    	{
	    	if( sDecision.equalsIgnoreCase("halt"))
	    	{	    			
	    		
	    		
    			String sMessage=m_dictCommands .get("message");
    			
    			if(sMessage == null)
    			{
    				sMessage=UrgentSharedData.UI_MESSAGES_ID.GRANTS_HALT;
    			}
    			
    			String sReason=m_dictCommands.get("command");

    			if(sReason == null)
    			{
    				sReason="halt";
    			}
    			
    			RecordLimitations(sReason,sMessage);
    			return true;
	    	}
    	}
    	catch(Exception e){}
		
		return false;
	}

	/**
	 * Fires for a stop command under any decision, and for stop or reject decisions; the reason is
	 * always recorded as "stop". Example: decision accept with command stop is recorded as a stop.
	 */
	private boolean TryStop(String sDecision)
	{
		try
    	{
				String sCommand=m_dictCommands.get("command");
				boolean bStop = sCommand!=null && sCommand.equalsIgnoreCase("stop");
				
	    	if( bStop || sDecision.equalsIgnoreCase("stop") || sDecision.equalsIgnoreCase("reject") )
	    	{
    			String sMessage=m_dictCommands.get("message");
    			
    			if(sMessage == null)
    			{
    				sMessage=UrgentSharedData.UI_MESSAGES_ID.GRANTS_HALT;
    			}
    			
    			sCommand = "stop";
    			
    			RecordLimitations(sCommand,sMessage);
    			return true;
	    	}
    	}
    	catch(Exception e){}
		return false;
	}

	/**
	 * An empty reason clears the block; any other value makes isOk false.
	 */
	private void RecordLimitations(String sReason, String sMessage)
	{
		m_grants.m_strRejects = sReason;
		m_grants.m_strRejectCause = sMessage;
	}

	
    private boolean TransactGrantsPump( boolean bInitial, long i )
    {

       // Drops any languages handler left from an earlier parse, so this parse starts from the
       // body tag.
       m_oParser.m_Delegate =null;

       
       if(m_IEvents!=null )
       m_IEvents.sendingRequest();
       
        Log.d("web_request"," Transactpump");
        IRequestImplementer IPost  = UrgentSharedData.Web_2.m_oWeb.preparePost();
      
        m_sServerMessageRendering="";
        
        IPost.setServer(  m_ServerURL);
        HashMap<String, String> map=new   HashMap<String, String>();
        
        // Example: an initial call sends "sk.remote.grants.http/activate".
        String sExpected  = String.format( "%s/" +(bInitial ? "activate":"advise" ),EXPECTED_PATH);
        
        map.put("Expected",sExpected);
        
        

        map.put("request_description", "grants control");
        
        IPost.setAdditionalHeaders(map);

        Map<String,String> dictIdentifiers= UrgentSharedData.sm_Environment.getIdentifiers();

       
        if( bInitial)
        {
            dictIdentifiers.put("grants_itime", new java.util.Date().toGMTString());
            // The tick is stored in the grants before the request goes out, and it is the same
            // value the server receives.
            dictIdentifiers.put("grants_itick", String.valueOf( m_grants.m_lInitialTick= System.currentTimeMillis()));
            dictIdentifiers.put("lup_id", "-1");
            dictIdentifiers.put("function", "activate");

        }
        else
            {
                // pumpGrants passes lup id + 1, so a stored 4 sends "5".
                dictIdentifiers.put("lup_id", String.valueOf( i));
                dictIdentifiers.put("function", "advise");
            }
        
        

        // only the keys are logged, the identifier values stay out of the log
        Log.d("web_request", " sending "+dictIdentifiers.keySet());
        
        InputStream heap = IPost.execute(dictIdentifiers);

        Log.d("web_request", " request sent stream received "+heap);

        if( heap== null )
        {
        	Log.d("web_request"," null  stream");
        	return false;
         }

        m_ControlHeaders.clear();
        IPost.headers(m_ControlHeaders);

        String sReason = m_ControlHeaders.get("pragma" );
        
        if( sReason ==null )
        	return false;
        	
        	
        
        try
        {

        	if( sReason.contains("data") )
        	{
            //bytes
            int lData = heap.available();

            m_arrByte = new byte[lData];

            heap.read(m_arrByte);
            heap.close();

            return true;
        	}


            // Cleared before parsing, so only keys present in this reply remain.
            m_dictCommands.clear();

	    SAXParserFactory f =  SAXParserFactory.newInstance();

	    // the response comes from the network: external entities are not resolved
	    try
	    {
	    	f.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    }
	    catch( Exception e){}
	    try
	    {
	    	f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    }
	    catch( Exception e){}
	
	    // Parsing runs through the shared m_oParser, whose delegate was cleared at the start of
	    // this call.
	    SAXParser oSAXParser = f.newSAXParser();
	    oSAXParser.parse(heap, m_oParser);
        }
        catch( Exception e)
        {

        }

        try
        {
            heap.close();
        }
        catch( Exception e)
        {
        }

        return true;
    }

 
     


    /**
     * Returns a copy, so callers cannot change the shared array.
     */
    public String[] getRestrictedFields()
    {
    	return m_arrRestrictions.clone();
    }

	
	public boolean isInitialized()
	{
		return m_grants.isInitialized();
	}


    /**
     * Asks the pump thread for a round. It returns 1 without pumping when the network action
     * reports false, and 0 otherwise. A null callback becomes EmptySuccessFailed, so rounds
     * started here never reach the no-callback branches of PumpImplementer; those belong to
     * timeout and eager-start rounds.
     */
    public   int go(ISuccesFailed<?,?> strLabel) 
    {
    	Log.d("web_request","Go()");

		if(strLabel == null)
			strLabel = new EmptySuccessFailed();
    	
      
            try
            {
                if( !(boolean)sm_model.m_IsNetwork.exec() )
                {
                    return 1;
                }
            }
            catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
            {
                callExceptionWrapper.printStackTrace();
            }

            if( SKApplication.getInstance().isServerInfoInvalid() )
        		m_bForcePump = true;
    		
            // Ignored without notice if a round is already running; see wakeUp.
            m_pumper.wakeUp(strLabel);
    	
            return 0;
    }




    
    /**
     * No-op callback used when go() gets null.
     */
    static class EmptySuccessFailed  implements ISuccesFailed<Void,Void>
    {
        @Override
        public void onSuccess(Void  strLabel)
        {

        }

        @Override
        public void onFailed(Void strLabel)
        {
        }
    }

	
    /**
     * Initializes the shared persistence, resources and translations before the language is set.
     * It then sets up a one-thread pool and starts the commerce lookup through the controller held
     * by UrgentSharedData.GRANTS.
     */
    public   void ActivateForContext(Context ctx,String Lang )
    {


    	UrgentSharedData.LoadPersistContainerAccess.getContainer().Init(ctx);
    	
		UrgentSharedData.ResourceAccess.InitResourceAcess(ctx);

        UrgentSharedData.INTERNATIONALIZATION.Init();

        if(Lang !=null)
        UrgentSharedData.INTERNATIONALIZATION.SetCurrent(Lang,"ActivateForContext WGC");

      ThreadPooling.setup(1);
	
		UrgentSharedData.GRANTS.sm_oWebGrantsController.InitWebClients(2);

    }


    

    

	@Override
	public Object  queryInterface(Class classReq)
	{
		return m_Helper.queryInterface( classReq);
	}

	@Override
	public String getAttendedEnvelop()
	{
		return "SkMessaging.remote_control.command"; 
	}

	
	/**
	 * A new parser over the shared command table; its constructor clears the imported languages.
	 */
	@Override
	public    DefaultHandler getReceiver()
	{
		return new CommandParser(m_dictCommands);
	}

	/**
	 * Runs once message delivery has finished and applies the same report as the pump's Sync.
	 */
	@Override
	public void end()
	{



		TryResult();
		
	}
	
	
	/**
	 * Iterates a snapshot of the imported languages taken under Grants.sm_sync, so later parses do
	 * not disturb an iteration in progress.
	 */
	private class ImportedLanguagesImp implements Imports.ImportedLanguages
    {

		HashMap<String, Imports.ImportedLanguage> 	m_copy ;
		Iterator<Map.Entry<String, Imports.ImportedLanguage>> 	m_it ;

		ImportedLanguagesImp()
		{
			reset();
			
		}
		
		/**
		 * Takes a new snapshot and restarts iteration from it.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void reset()
		{
			synchronized (Grants.sm_sync)
			{
			m_copy = (HashMap<String, Imports.ImportedLanguage>) m_grants
					.m_importedLanguages.clone();
			m_it = m_copy.entrySet().iterator();
			}
			
		}
		
		@Override
		public int count()
		{
			return m_copy!=null?m_copy.size():0;
		}

		/**
		 * Returns null once the snapshot is exhausted.
		 */
		@Override
		public Imports.ImportedLanguage next()
		{
			
			if( m_it.hasNext())
			{
				Map.Entry<String, Imports.ImportedLanguage> item= m_it.next();
			    return item.getValue();
			}
			
			return null;

		}
    }


    /**
     * Returns null while a pump round runs; otherwise it returns a fresh snapshot.
     */
    public Imports.ImportedLanguages getImportedLanguages()
    {
    	try
    	{
    		if( m_pumper.getBusy())
    			return null;
    	}
    	catch(Exception e)
    	{}
    	return new ImportedLanguagesImp();
    }

    
    /**
     * Connects the commerce user record (CommerceProvider, with the bundled credentials) once, on a
     * thread of its own, and looks the user up by the hash kept in the grants; a user not found
     * there is saved as new. iSource tells the callers apart in the log.
     */
    public void InitWebClients(final int iSource   )
    {
    	// m_bInWay stays true until a callback or a NoConnectionException clears it, so repeated
    	// calls in between do nothing. A context is required because the thread reads assets and
    	// string resources.
    	if( m_bInWay || m_AmazonCommerceProvider != null || m_ctx == null )
    		return;

    	Log.d("commerce", "InitWebClients from " + iSource);
    	m_bInWay = true;
    	new Thread("commerce")
    	{
    		@Override
    		public void run()
    		{
    			onRepeat repeat = new onRepeat();
    			m_AmazonCommerceProvider = CommerceProvider.getInstance(repeat.getCredentialsInputStream(), repeat);

    			Map<String,String> dictIdentifiers = UrgentSharedData.sm_Environment.getIdentifiers();
    			sm_User.setOsId(dictIdentifiers.get("device_id"));
    			sm_User.setVersion(dictIdentifiers.get("version"));
    			sm_User.setCampaign(m_ctx.getString(R.string.commerce_campaign));
    			// Only a stored non-empty hash is set, so a first run looks the user up without
    			// one.
    			if( m_grants.m_strUserHash != null && m_grants.m_strUserHash.length() > 0 )
    				sm_User.setHash(m_grants.m_strUserHash);

    			try
    			{
    				// The result arrives through onCommerseInformationLoaded, and m_bInWay stays
    				// set until it does.
    				m_AmazonCommerceProvider.LoadImeUser(sm_User, new onCommerseInformationLoaded());
    			}
    			catch( CommerceProvider.NoConnectionException e )
    			{
    				e.printStackTrace();
    				m_bInWay = false;
    			}
    		}
    	}.start();
	}

    
    
    /**
     * Skipped while a lookup is running. Otherwise it stores the context and starts the lookup
     * when no provider exists yet.
     */
    void CollectCommerceInformation(Context ctx)
    {
    	if( m_bInWay )
    		return ;
    	
    	 
    	m_ctx= ctx;
    	
    	if(m_AmazonCommerceProvider == null)
    	{
    		InitWebClients(5);
    	}
    }

    
    /**
     * Supplies the asset stream passed to CommerceProvider.getInstance; returns null when the
     * asset cannot be opened.
     */
    class onRepeat implements CommerceProvider.IRepeat
    {
		@Override
		public InputStream getCredentialsInputStream()
		{
			InputStream fis=null;
			try
			{
				fis= m_ctx.getAssets().open("credentials/credentials.prop");
			}
			catch( IOException e)
			{
				e.printStackTrace();
			}
			
			return fis;
		}
    	
    }

    /**
     * Receives the results of LoadImeUser and SaveImeUser. Each found or saved user has its hash
     * kept in the grants, and the grants are saved.
     */
    class onCommerseInformationLoaded implements ICommerceResultIme
    {

		@Override
		public void onSaved(skImeUser user)
		{
			try
			{
			 RecordUser(user);
			}
			catch( skCommerceUserException e)
			{
				e.printStackTrace();
			}
			
		}

		private void RecordUser(skImeUser user) throws skCommerceUserException
		{
			m_grants.m_strUserHash = user.getHash();
			saveGrantsControl();
		}

		@Override
		public void onLoaded(skImeUser user)
		{
			 // No user found: the shared user is saved as new, and onSaved stores its hash.
			 if(user == null)
			 {
				 try
	    	   {
					 m_AmazonCommerceProvider .SaveImeUser(sm_User,this);
	    	   }
	    	   catch( CommerceProvider.NoConnectionException e)
	    	   {
				 e.printStackTrace();
	    	   }
			 } 
			 else try
			 {
				sm_User= user;
				 RecordUser(user);
			}
			catch( Exception e)
			{
			}
			
			 // Cleared here even while a save started above is still pending.
			 m_bInWay =false;
		}


		

		/**
		 * Handled the same way as onLoaded.
		 */
		@Override
		public void onNextScanningResult(skImeUser user)
		{
			 if(user == null)
			 {
				 try
	    	   {
					 m_AmazonCommerceProvider .SaveImeUser(sm_User,this);
	    	   }
	    	   catch( CommerceProvider.NoConnectionException e)
	    	   {
				 e.printStackTrace();
	    	   }
			 } 
			 else try
			 {
				sm_User= user;
				 RecordUser(user);
			}
			catch( Exception e)
			{
			}
			 
			 m_bInWay =false;
		}

		

		@Override
		public void onFailed(Exception e)
		{
			m_bInWay =false;
		}
    	
    }


    /**
     * Turns the XML reply into m_dictCommands. After a body tag, the text of each span with an id
     * is stored under that id, and the span with id languages is handed to a LanguagesHandler.
     * Example: <body><span id="message">Hi</span></body> gives message=Hi.
     */
    class CommandParser extends DefaultHandler
    {
        boolean m_bReady = false;
        boolean m_bUse = false;
        String m_sKey = null;
        String m_sClientMessage = "";
        tempCommandHandler m_Delegate = null;
        HashMap<String, String> m_dictCommands;

        /**
         * Clears the imported languages in the grants, so each new parser starts a fresh list.
         */
        CommandParser(HashMap<String, String> commands)
        {
            m_dictCommands = commands;
            m_grants.m_importedLanguages.clear();
        }

        @Override
        public void startElement(String sSpace, String sLocalName, String sQualifiedName, Attributes attributes)
                throws SAXException
        {
            // Each start tag drops the pending key, so only text directly inside a keyed span is
            // captured.
            m_bUse = false;
            m_sKey = null;

            if( sQualifiedName == null || sQualifiedName.length() == 0 )
                sQualifiedName = sLocalName;

            sQualifiedName = sQualifiedName.toLowerCase();

            try
            {
                // a missing or finished delegate ends up in the handling below
                if( !m_Delegate.isToContinue() )
                    m_Delegate = null;

                m_Delegate.startElement(sSpace, sLocalName, sQualifiedName, attributes);
            }
            catch( Exception e )
            {
                // Content before the first body tag is ignored.
                if( sQualifiedName.equalsIgnoreCase(ALERT_HEADER) )
                {
                    m_bReady = true;
                }
                else if( m_bReady && sQualifiedName.equalsIgnoreCase(QUERY_ELEMENT) )
                {
                    String sID = attributes.getValue("id");
                    m_sKey = sID;

                    // An empty id stores nothing.
                    if( m_sKey != null && m_sKey.length() == 0 )
                        m_sKey = null;

                    if( sID == null )
                        sID = "@@@";

                    if( sLocalName.equalsIgnoreCase(QUERY_ELEMENT) && sID.equalsIgnoreCase(IMPORT_LANGUAGES_ID) )
                    {
                        m_Delegate = new LanguagesHandler();
                    }
                    else
                    {
                        String sRendering = attributes.getValue("rendering");

                        if( sRendering == null )
                            sRendering = attributes.getValue("render");

                        if( sRendering != null )
                        {
                            // A rendering or render attribute is kept under "rendering" for
                            // ProcessGrantCommand.
                            m_sServerMessageRendering = "rendering";
                            m_dictCommands.put("rendering", sRendering);
                        }
                    }
                }
            }
        }

        @Override
        public void characters(char[] arrData, int iStart, int iLen)
        {
            // Only the first chunk of text after a keyed start is stored, because the key is
            // cleared after it.
            if( m_Delegate != null )
            {
                m_Delegate.characters(arrData, iStart, iLen);
            }
            else if( m_sKey != null )
            {
                String s = String.valueOf(arrData, iStart, iLen);
                m_dictCommands.put(m_sKey, s);
                m_sKey = null;
            }
        }

        @Override
        public void endElement(String sSpace, String sLocalName, String sQualifiedName) throws SAXException
        {
            // The delegate sees every end tag until it reports it is done; after that, this parser
            // handles the tags again.
            if( m_Delegate != null )
            {
                m_Delegate.endElement(sSpace, sLocalName, sQualifiedName);

                if( !m_Delegate.isToContinue() )
                    m_Delegate = null;
            }
        }
    }


    /**
     * Collects each child element of the languages span as an ImportedLanguage keyed by its local
     * name, with its attributes as data. Example: <span id="languages"><en v="2"/></span> adds en
     * with v=2.
     */
    class LanguagesHandler extends tempCommandHandler
    {
        String m_sList = "";
        int m_iCount = 0;

        LanguagesHandler()
        {
            super();
        }

        @Override
        protected void onStartElement(String sLocalName, String sQualifiedName, Attributes attributes)
        {
            String sID = String.format("Parsing list language_%d", ++m_iCount);

            if( m_sList.length() > 0 )
                m_sList = m_sList + "|";

            m_sList = m_sList + sID;

            Imports.ImportedLanguage imported = new Imports.ImportedLanguage();
            imported.m_sID = sLocalName;

            int len = attributes.getLength();
            String sInfo = "id=" + sLocalName;

            for( int i = 0; i < len; i++ )
            {
                sInfo = sInfo + ";";
                String sKey = attributes.getLocalName(i);
                String sValue = attributes.getValue(i);
                imported.m_dictData.put(sKey, sValue);
                sInfo = sInfo + sKey + "=" + sValue;
            }

            // Same lock ImportedLanguagesImp uses for its snapshot.
            synchronized (Grants.sm_sync)
            {
                m_grants.m_importedLanguages.put(sLocalName, imported);
            }
        }

        @Override
        protected void onCharacters(char[] arrData, int iStart, int iLen)
        {
        }

        @Override
        protected void onEndElement(String sLocalName, String sQualifiedName)
        {
            // Ends the delegate on the closing span as well as when the depth count reaches zero.
            if( (sLocalName == null ? sQualifiedName : sLocalName).equalsIgnoreCase(QUERY_ELEMENT) )
                m_bToContinue = false;
        }
    }


    /**
     * Base for delegates. The depth starts at 1 for the span that opened them, rises on each start
     * tag and falls on each end tag; reaching 0 marks the delegate finished.
     */
    abstract class tempCommandHandler extends DefaultHandler
    {
        boolean m_bToContinue = true;
        int m_depth = 1;

        public boolean isToContinue()
        {
            return m_bToContinue;
        }

        @Override
        public void startElement(String sSpace, String sLocalName, String sQualifiedName, Attributes attributes)
                throws SAXException
        {
            m_depth++;
            onStartElement(sLocalName, sQualifiedName, attributes);
        }

        @Override
        public void characters(char[] arrData, int iStart, int iLen)
        {
            onCharacters(arrData, iStart, iLen);
        }

        @Override
        public void endElement(String sSpace, String sLocalName, String sQualifiedName) throws SAXException
        {
            m_depth--;

            if( m_depth == 0 )
                m_bToContinue = false;

            onEndElement(sLocalName, sQualifiedName);
        }

        protected abstract void onCharacters(char[] arrData, int iStart, int iLen);

        protected abstract void onEndElement(String sLocalName, String sQualifiedName);

        protected abstract void onStartElement(String sLocalName, String sQualifiedName, Attributes attributes);
    }


    /**
     * Everything saved to the grants file; static members such as sm_sync are not part of the
     * saved form. No serialVersionUID is declared, so changing the fields can make an older file
     * unreadable, and loadGrantsControl then keeps the defaults.
     */
    static class Grants implements Serializable
    {
        public static long SECOND = 1000L;
        public static long MINUTE = SECOND * 60;
        public static long HOUR = MINUTE * 60;
        public static long DAY = 24 * HOUR;
        public static long MONT = 30 * DAY;
        /**
         * Guards m_importedLanguages between the parser and ImportedLanguagesImp.
         */
        public static Object sm_sync = new Object();

        String m_strLatestResponse;
        String m_strRejectCause;
        String m_strRejects;
        String m_strServerMessage;
        /**
         * -1 until the first recorded server access; pumpGrants sets it on every advise attempt
         * and on each successful activation.
         */
        long m_lastTimeOfAccess = -1;
        /**
         * Above 0 means initialized and -1 means never activated; 0 is neither.
         */
        long m_lInitialTick = -1;
        long m_lupId = -1;
        long m_lSchedulingTime = 12 * HOUR;
        /**
         * Consecutive failed rounds; a success resets it to 0.
         */
        int m_nConnectionFailures = 0;
        HashMap<String, Imports.ImportedLanguage> m_importedLanguages = new HashMap<String, Imports.ImportedLanguage>();
        boolean m_bOk = false;
        /**
         * Close to Long.MAX_VALUE until ProlongGrants moves it; the period and finish start from
         * the same value.
         */
        public long m_lExpirationTime = Long.MAX_VALUE - 1000;
        public long m_lGrantsPeriod = m_lExpirationTime;
        public long m_lFinishGrants = m_lGrantsPeriod;
        public String m_strRestrictions = "";
        public String m_strExpirationAction = "";
        public String m_strExpirationMessage = "";
        public String m_strUserHash = "";

        @Override
        public String toString()
        {
            return String.format("m_lastTimeOfAccess %d failures=%d initialTick %d lup %d rejects =" + m_strRejectCause,
                    m_lastTimeOfAccess, m_nConnectionFailures, m_lInitialTick, m_lupId);
        }

        /**
         * Also refreshes the cached m_bOk. Example: initialized, no reject and 3 failures is OK,
         * but 4 failures is not.
         */
        boolean isOk()
        {
            if( isInitialized() )
            {
                m_bOk = m_strRejects == null || m_strRejects.length() == 0;

                if( m_bOk && m_nConnectionFailures <= 3 )
                    return true;
            }
            return false;
        }

        boolean isInitialized()
        {
            return m_lInitialTick > 0;
        }

        public void validateTick()
        {
            if( m_lInitialTick < 0 )
                m_lInitialTick = System.currentTimeMillis();
        }

        /**
         * Example: a never-activated record (tick -1) with 2 failures is permitted; with 3 it is
         * not.
         */
        public boolean isPermitAnyway()
        {
            return isOk() || (m_nConnectionFailures < 3 && m_lInitialTick < 0);
        }
    }


    /**
     * Fans each event out to all subscribers. It calls them directly on the thread recorded in
     * init and posts through the handler from any other thread; a subscriber that throws does not
     * stop the others.
     */
    class WebGrantsCollectionEventsInt implements IWebGrantsCollectionEvent
    {
        long m_lThread;
        /**
         * Bound to the Looper of the thread that built the controller.
         */
        Handler m_Handler = new Handler();

        @Override
        public void warning(String s)
        {
            if( Thread.currentThread().getId() == m_lThread )
                _warning(s);
            else
                m_Handler.post(new _sync(_sync.WARNING, null, s));
        }

        private void _warning(String s)
        {
            Iterator<Map.Entry<Class, IWebGrantsCollectionEvent>> it = m_tableEvents.entrySet().iterator();

            while( it.hasNext() )
            {
                try
                {
                    it.next().getValue().warning(s);
                }
                catch( Exception e ){}
            }
        }

        @Override
        public void failure(String sReason, String sMessage)
        {
            // Nulls become fixed placeholders, so subscribers always get text.
            if( sReason == null )
                sReason = "_unknown";

            if( sMessage == null )
                sMessage = "unknown!";

            if( Thread.currentThread().getId() == m_lThread )
                _failure(sReason, sMessage);
            else
                m_Handler.post(new _sync(_sync.FAIL, sReason, sMessage));
        }

        private void _failure(String sReason, String sMessage)
        {
            Iterator<Map.Entry<Class, IWebGrantsCollectionEvent>> it = m_tableEvents.entrySet().iterator();

            while( it.hasNext() )
            {
                try
                {
                    it.next().getValue().failure(sReason, sMessage);
                }
                catch( Exception e ){}
            }
        }

        @Override
        public void serverMessage(String sMessage, String sRendering)
        {
            if( Thread.currentThread().getId() == m_lThread )
                _serverMessage(sMessage, sRendering);
            else
                m_Handler.post(new _sync(_sync.MESSAGE, sRendering, sMessage));
        }

        private void _serverMessage(String sMessage, String sRendering)
        {
            Iterator<Map.Entry<Class, IWebGrantsCollectionEvent>> it = m_tableEvents.entrySet().iterator();

            while( it.hasNext() )
            {
                try
                {
                    it.next().getValue().serverMessage(sMessage, sRendering);
                }
                catch( Exception e ){}
            }
        }

        @Override
        public void sendingRequest()
        {
            if( Thread.currentThread().getId() == m_lThread )
                _sendingRequest();
            else
                m_Handler.post(new _sync(_sync.REQUEST, null, null));
        }

        private void _sendingRequest()
        {
            Iterator<Map.Entry<Class, IWebGrantsCollectionEvent>> it = m_tableEvents.entrySet().iterator();

            while( it.hasNext() )
            {
                try
                {
                    it.next().getValue().sendingRequest();
                }
                catch( Exception e ){}
            }
        }

        @Override
        public void queryingUpdates()
        {
            if( Thread.currentThread().getId() == m_lThread )
                _queryingUpdates();
            else
                m_Handler.post(new _sync(_sync.Q_UPDATES, null, null));
        }

        private void _queryingUpdates()
        {
            Iterator<Map.Entry<Class, IWebGrantsCollectionEvent>> it = m_tableEvents.entrySet().iterator();

            while( it.hasNext() )
            {
                try
                {
                    it.next().getValue().queryingUpdates();
                }
                catch( Exception e ){}
            }
        }

        @Override
        public void permission()
        {
            if( Thread.currentThread().getId() == m_lThread )
                _permission();
            else
                m_Handler.post(new _sync(_sync.permission, null, null));
        }

        private void _permission()
        {
            Iterator<Map.Entry<Class, IWebGrantsCollectionEvent>> it = m_tableEvents.entrySet().iterator();

            while( it.hasNext() )
            {
                try
                {
                    it.next().getValue().permission();
                }
                catch( Exception e ){}
            }
        }

        // replays an event on the thread that owns the handler
        class _sync implements Runnable
        {
            /**
             * Task codes for run(); the values only need to differ.
             */
            static final int FAIL = 2;
            static final int MESSAGE = 3;
            static final int Q_UPDATES = 5;
            static final int REQUEST = 4;
            static final int WARNING = 1;
            static final int permission = 0;

            int m_iTask = -1;
            String m_sReason;
            String m_sReject;

            /**
             * The second and third arguments are stored as reject and reason. For MESSAGE the
             * caller passes rendering, then message, and run() passes them to serverMessage as
             * (message, rendering).
             */
            _sync(int iTask, String sRej, String sReason)
            {
                m_sReason = sReason;
                m_sReject = sRej;
                m_iTask = iTask;
            }

            @Override
            public void run()
            {
                switch( m_iTask )
                {
                    case permission:
                        _permission();
                        break;
                    case WARNING:
                        _warning(m_sReason);
                        break;
                    case FAIL:
                        _failure(m_sReject, m_sReason);
                        break;
                    case MESSAGE:
                        _serverMessage(m_sReason, m_sReject);
                        break;
                    case REQUEST:
                        _sendingRequest();
                        break;
                    case Q_UPDATES:
                        _queryingUpdates();
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Outbound actions for the rest of the program. Each field is tagged with the call id it is
     * bound to through ModelConnector, and the controller invokes them with call() or exec().
     */
    static class Model extends ModelConnector
    {
        @CallRef(callID = "IWebGrantsCollectionEvent.failedGrants")
        IDynamicAction errorHandler;

        @CallRef(callID = "ConfigMap.WebRequestType")
        IDynamicAction m_IRequestType;

        @CallRef(callID = "ConfigMap.isWebNetwork")
        IDynamicAction m_IsNetwork;

        @CallRef(callID = "IWebGrantsCollectionEvent.OK")
        IDynamicAction m_ok;

        @CallRef(callID = "IWebGrantsCollectionEvent.warning")
        IDynamicAction m_warning;
    }
    
}
