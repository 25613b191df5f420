/*
 * Acts as the Android application object for the keyboard service and holds objects shared for its
 * whole lifetime. onCreate stores itself as the static singleton, configures the ConfigModel
 * reflection framework, fills the listener and data registries, installs key handlers into the UI
 * state builder, discovers language content, loads preferences and schedules an update-check
 * alarm. Preferences live in a HashMap that is serialized to pref.bin; setPreference writes the
 * file again after each change. Each listener role maps to a HandlerInvoke proxy that relays every
 * call to all registered listeners, while data roles map to HandleRequest proxies that answer
 * queries themselves. The static helpers go through getInstance, so they need onCreate to have run
 * first.
 */
package com.si.sk.ime.server;

import AndroidBridge.AndroidFileStreamProvider;
import AndroidBridge.AndroidImageProvider;
import AndroidBridge.StreamProvider;
import AndroidBridge.langmanager.LanguageInstallManager;
import AndroidBridge.langmanager.LanguageInstaller;
import AndroidBridge.utils.load_persist.pref.AppContextHolder;
import AndroidBridge.utils.load_persist.pref.LoadPersist;

import RalveNex.com.CoreAdapter;
import RalveNex.com.ICoreLoader;
import RalveNex.com.Personal;

import InputMethod.api.thirdparty.ipc.ReflectUtilities;

import CyleVel.com.CoreFacade;
import CyleVel.com.InitializeParams;
import CyleVel.com.TaskFactory;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import bridalia.com.ThreadPooling;

import com.si.sk.ime.server.keyhandlers.KeyBehaviourRound;
import com.si.sk.ime.server.keyhandlers.KeyHandlers;
import com.si.sk.ime.server.keyhandlers.KeyHandlersBottomBar;
import com.si.sk.ime.server.keyhandlers.KeyHandlersEmoticons;
import com.si.sk.ime.server.keyhandlers.KeyHandlersMini;
import com.si.sk.ime.server.keyhandlers.KeyHandlersNumpad;
import com.si.sk.ime.server.keyhandlers.KeyHandlersSpecial;
import com.si.sk.ime.server.settings.IChangeSettingStateCallback;
import com.si.sk.ime.server.states.IKeyPalete;
import com.si.sk.ime.server.states.INewStateUpdated;
import com.si.sk.ime.server.states.ISkViewEventHandler;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.si.sk.ime.server.wizard.update.UpdateEventReceiver;
import com.sk.ime.wearable.R;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.reflected.CallRef;
import utils.reflected.Called;
import utils.reflected.ConfigModel;
import utils.reflected.HandlesRemoteStream;
import utils.reflected.IDynamicAction;
import utils.reflected.IMapResourceValues;
import utils.reflected.IResourceSettingsEntry;
import utils.reflected.IResourceUpdateInterceptor;
import utils.reflected.IUnknown;
import utils.reflected.InjectWorker;
import utils.reflected.ReflectedClass;
import utils.reflected.SharedProperty;
import utils.reflected.inject_auto;
import utils.reflected.propertyRef;
import utils.resources.MapResourceSettings;
import utils.resources.Reflection;
import utils.resources.Utilities;
import utils.resources.resourceSettings;
import utils.resources.roleInView;

/**
 * Used to crate singleton application instance and hold shared objects 
 * during the lifetime of the the keyboard OS service
 *
 */
@roleInView(role="system_config")
public class SKApplication extends MultiDexApplication
{
    /**
     * Holds role names used to look up data providers through getSharedInterface.
     */
    public static class INFORMATION_ROLE
    {
        /**
         * Key of the data handler that onCreate registers to serve additional word data; it is
         * built from the LISTENER_ROLES class name plus a suffix.
         */
        public static final String WP_ADDITIONAL = LISTENER_ROLES.class.getName() +  ".WP_ADDITIONAL";
	}
    
    /**
     * Role names for registering listeners and fetching composite listeners; buildHandlerID
     * combines each with an interface class.
     */
    public static class LISTENER_ROLES
    {
        public static final String WP_SESSION_LISTENER = LISTENER_ROLES.class.getName() +  ".FOR_SESSION";
        public static final String WP_SWIPE_LISTENER = LISTENER_ROLES.class.getName() +  ".FOR_SWIPE";
	}
    
    public static final boolean HASH_CHECK_ENABLED = true;
	public static final boolean BETA_FEATURES=false;
    public static final boolean SD_CONTENT_ENABLED = false;
    
    /**
     * Preference keys; the boolean ones are also listed in BOOLEAN_PREFERENCES.
     */
    public static final String SETTINGS_AUTOCAPS = "settings.auto_caps";
    public static final String SETTINGS_LONGPRESS_KEYS = "settings.longpress";
    public static final String SETTINGS_VIBRATE_ON_KEYPRESS = "setting.settings_vibrate_on_keypress";
    public static final String SETTINGS_USE_UNICORRECTED_SPACE = "setting.use_unicorrected_word";
    public static final String SETTINGS_SOUND_ON_KEYPRESS = "settings.settings_sound_on_keypress";
    public static final String SETTINGS_TEXT_TO_SPEECH = "settings.settings_text_to_speech";
    public static final String SETTINGS_MAX_AUTOCORRECT = "settings.max_auto_correct";
    public static final String SETTINGS_INVISIBLE_KEYS = "settings.invisible_keys";
    public static final String SHOW_TEXT_REPLICATOR = "settings.text_history";

	/**
	 * Keys into the resource settings map; isBTEnabed reads HARD_KEYS_KEY.
	 */
	static final String TARGTE_HAWRDWARE = "target_hw";
    static final String HARD_KEYS_KEY = "hard_keys";
    static final String WEB_NETWORKING_KEY = "web_network";
    private static final String TAG = SKApplication.class.getSimpleName();
    /**
     * Request code shared by schedulleUpdateCheck and cancelUpdateCheckAlarm, so both build
     * matching PendingIntents and the cancel finds the alarm that was set.
     */
    private static final int UPDATE_EVENT_CODE = 8355934;
    /**
     * Number of hours added to the current time when the next update-check alarm is set.
     */
    private static final int UPDATE_CHECK_INTERVAL = 6;
    
    /**
     * Keys copied from the default SharedPreferences as booleans when no saved map exists; a key
     * missing there is read as false.
     */
    static final String[] BOOLEAN_PREFERENCES = new String[] 
    	   { 
    			SETTINGS_MAX_AUTOCORRECT,
    			SETTINGS_VIBRATE_ON_KEYPRESS,
    			SETTINGS_SOUND_ON_KEYPRESS,
    			SETTINGS_TEXT_TO_SPEECH,
    			SETTINGS_AUTOCAPS,
    			SETTINGS_INVISIBLE_KEYS,
    			SETTINGS_LONGPRESS_KEYS,
    			SHOW_TEXT_REPLICATOR,
    			"settings.draw_inner_lines",
    			"setting.ignore_unicorrected_word",
				"setting.show_symbol_row"
    	   };
    
    private static final boolean DEBUG = false;

    /**
	 * used to implement singleton
	 */
	static SKApplication sm_theInstance = null;

    /**
     * Resolves the resource through the singleton, so it fails if called before onCreate has
     * stored the instance.
     */
    public static String getResourceString( int iID )
    {
        SKApplication appl = getInstance();
        return appl.getResources().getString( iID );
    }

    /**
     * Returns the shared array itself rather than a copy.
     */
    public final static String[] getBooleanPreferencesId() {
        return BOOLEAN_PREFERENCES;
    }


    /**
     * Callback most recently passed to setPreference; it stays until another non-null callback
     * replaces it.
     */
    IChangeSettingStateCallback  getChangeRefCallback() {
		return m_callbackChangePref;
	}
	
	/**
	 * Dynamic action bound by the reflection framework to this call id; connectReplicator passes
	 * the injected m_replicatior to it.
	 */
	@CallRef(callID="custom.managed.popup.on")
	IDynamicAction m_setReplicator;      

	/**
	 * Runs at the end of onCreate. A failed reflected call is printed and otherwise ignored.
	 */
	void connectReplicator() {
		try {
			m_setReplicator.call(m_replicatior);
		} catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper) {
			callExceptionWrapper.printStackTrace();
		}
		
	}

	/**
	 * Action that setPreference runs after each change.
	 */
	@CallRef(callID="Calls.controller.syncPreference")
	IDynamicAction m_actionPreferenceChanged;

	/**
	 * Reads pref.bin first. Defaults are seeded only if the map is still empty, using the XML file
	 * picked by the first "state_parameters" entry: "watch" selects the watch file and anything
	 * else the phone file. Text history, symbol row and long-press values are then applied, each
	 * in its own try, so a missing or wrongly typed value does not stop the others.
	 */
	public void loadPreferneces() {
		loadPreferenceMap();
		boolean isPhone=false;
        boolean isWatch=false;
		UIStateBuilder uiBuilder = getInstance().getUIStateBuilder();
		if (uiBuilder!=null) {
            String[] currentConfig=uiBuilder.getConfigParameters("state_parameters");
            if (currentConfig!=null) {
                if (currentConfig[0].equals("phone")) {
                    isPhone=true;
                }
                if (currentConfig[0].equals("watch")) {
					isWatch=true;
				}
            }
        }
		// An empty map means pref.bin was missing or unreadable. Defaults are pushed into
		// SharedPreferences (readAgain false) and then copied in key by key.
		if (0==m_mapPreferences.size()) {
            int preferencesToUse = R.xml.preferences_phone;
            if (isPhone) {
                preferencesToUse  = R.xml.preferences_phone;
            }
            if (isWatch) {
                preferencesToUse = R.xml.preferences_watch;
            }
			PreferenceManager.setDefaultValues(this, preferencesToUse, false);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( this );
			
			for ( String s : BOOLEAN_PREFERENCES )
			{
				m_mapPreferences.put( s, pref.getBoolean(s, false ) );
			}
		}
		// Null when the key is absent; casting null to Boolean does not throw.
		Boolean textHistorySetting = (Boolean)m_mapPreferences.get(SHOW_TEXT_REPLICATOR);
		// A null or empty layout name leaves the UI state unchanged.
		setupLayoutFromSavedSettings((String)m_mapPreferences.get(getResourceString(R.string.setting_layout_key)));
        try {
            SkScreenManager manager = ConfigModel.getModelObjectRef(SkScreenManager.class).get();
            manager.setShowTextHistory(textHistorySetting);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try{
			// If the value is null, unboxing throws; the exception is caught and the static field
			// keeps its previous value.
			WordListCandidatesForSelection.ignoreUniCorrected = (Boolean)m_mapPreferences.get("setting.ignore_unicorrected_word");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try{
            UrgentSharedData.isShowSymbolRow = (Boolean)m_mapPreferences.get("setting.show_symbol_row");
			// Watch and wear configurations never show the symbol row, whatever value was saved.
			if (uiBuilder.isWatchOrWear()) {
				UrgentSharedData.isShowSymbolRow = false;
			}
		} catch (Exception e1) {
            e1.printStackTrace();
		}
		try {
			m_bEnableLongPress = (Boolean)m_mapPreferences.get(SETTINGS_LONGPRESS_KEYS);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	

	IChangeSettingStateCallback 	m_callbackChangePref;
	
	/**
	 * Returns the raw map value: a Boolean for the seeded keys, whatever setPreference stored for
	 * other keys, and null when the key is absent.
	 */
	public static Object getPreference( String s ) 
	{
		SKApplication appl = getInstance();
		Object res = appl.m_mapPreferences.get(s);

		return res;
	}
	
	/**
	 * Updates the in-memory map, keeps any non-null callback, runs the sync action and swallows
	 * its failures, then rewrites pref.bin so the change survives a restart. Example:
	 * setPreference(SETTINGS_AUTOCAPS, true, null) keeps the previous callback and saves the map
	 * with settings.auto_caps=true.
	 */
	public static void setPreference( String s, Object val, IChangeSettingStateCallback callback ) 
	{
		SKApplication appl = getInstance();
		if ( val == null )
		{
			appl.m_mapPreferences.remove(s);
		}
		appl.m_mapPreferences.put(s, val);

		if ( callback != null )
		{
			appl.m_callbackChangePref = callback;
		}
		
		try {
			appl.m_actionPreferenceChanged.exec();
		} catch (Exception e ) {
			
		}
		appl.savePreferenceMap();
	}

	/**
	 * Writes the whole map with Java serialization, replacing pref.bin. On any error only the raw
	 * stream is closed and nothing is reported.
	 */
	void savePreferenceMap() {
		ObjectOutputStream oos;
		OutputStream os = null;
		try {
			File f = prefMapFile();
			os = new FileOutputStream (f);
			oos=new ObjectOutputStream(os);
			oos.writeObject(m_mapPreferences);
			oos.close();
		}
		catch ( Exception e ) {
			if ( os != null )
			{
				try {
					os.close();
				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * Replaces m_mapPreferences with the deserialized map. If the file is missing or unreadable,
	 * the current map is kept, and loadPreferneces then sees it as empty on a first run. Stored
	 * values must be Serializable for this round trip to work.
	 */
	void loadPreferenceMap() {
		ObjectInputStream ois;
		InputStream is = null;
		try {
			File f = prefMapFile();
			is = new FileInputStream(f);
			ois=new ObjectInputStream(is);
			m_mapPreferences=(HashMap<String, Object>) ois.readObject();
			ois.close();
		} catch (Exception e) {
			if ( is != null )
			{
				try {
					is.close();
				} catch (Exception e1) {
				}
			}
		}
	}
	/**
	 * Load and save both use this path: pref.bin inside the app files directory.
	 */
	private File prefMapFile() {
		File fDir = getFilesDir();
		File ret = new File(fDir,"pref.bin");
		return ret;
	}


    /**
     * Lock that guards the shared buffer sm_Log.
     */
    static Object  SYNC_LOG = new Object();
    static StringBuilder sm_Log = new StringBuilder();
    
    /**
     * @return singleton instance
     */
    public static SKApplication getInstance()
    {
        return sm_theInstance;
    }
    
    /**
     * Pairs descriptions and values by index into the shared buffer, which is cleared on each
     * call; unmatched entries on either side are appended alone. Example: descriptions {"A","B"}
     * with vals (1) give "A val= 1 ; B ; ". This runs only when CoreFacade.DEBUG_PRINT.USE_LOG is
     * set.
     */
    static void WriteLog( String sTag, String[] Descriptions, Object ... vals )
    {
    	if ( CoreFacade.DEBUG_PRINT.USE_LOG ) {	
	        int size = Descriptions.length;
	        int sizeval = vals.length;
	        
	        int max = Math.max( size, sizeval );
	        
	        synchronized ( SYNC_LOG )
	        { 
	            sm_Log.setLength( 0 );
	            for ( int i = 0; i < max; i++ )
	            {
	                if ( i < size ) 
	                   sm_Log.append(  Descriptions[i] );
	                if ( i < sizeval )
	                {
	                    sm_Log.append( " val= " );
	                    sm_Log.append(  String.valueOf(vals[i]) );
	                }   
	                sm_Log.append( " ; " );
	            }
	        }
    	}
    }
       
    public UIStateBuilder getUIStateBuilder() {
        return m_uiStateBuilder;
    }

    /**
     * Compares the installed versionName with the one stored under "content_version". A mismatch,
     * including the default marker when nothing is stored, sets both invalid flags; this method
     * never clears them.
     */
    void checkContentValidity() throws PackageManager.NameNotFoundException {
        String strVersion = getPackageManager().
                getPackageInfo(getPackageName(), 0).versionName;

        LoadPersist.ILoadPersitsUtilities persist =
                UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase();

        String strPrevVersion = persist.getString(getClass(), "content_version", "***nope**");
        if ( !strPrevVersion.equals(strVersion) ) {
            m_bContentInvalid = true;
            m_bServerInfoInvalid = true;
        }
    }

    private AdaptingController controller;
    /**
     * Filled by the reflection framework; onCreate dereferences it when calling connectHandlers
     * and init.
     */
    @inject_auto    UIStateBuilder m_uiStateBuilder;
    private AdditionWordRenderingData m_additionalData;

    /**
     * Created when the application object is constructed on the main thread, so posted toasts and
     * StopMe run on the UI thread.
     */
    Handler m_handler = new Handler();

    /**
     * Reflected callback: posts a StopMe that shows the message and then ends the process.
     */
    @Called( callID="IWebGrantsCollectionEvent.failedGrants" )
 	 void grantsViolation( String strMessage )
 	 {
 	 	new StopMe(strMessage).post();
 	 }
 	
 	 @Called( callID="IWebGrantsCollectionEvent.needsNetwork" )
 	 void noNetwork()
 	 {
 	 	new StopMe( "systematic violoation of \n network availablity contract").post();
 	 }
 	 
 	 /**
 	  * Posts through the main-thread handler, so the toast is shown on the UI thread whichever
 	  * thread makes the call.
 	  */
 	 @Called( callID="IWebGrantsCollectionEvent.warning" )
 	 void networkWarning( String strMessage )
     {
         m_handler.post( new Warning(strMessage) );
 	 }
 	 
 	 /**
 	  * Changes the grants status from its initial -1 to 1.
 	  */
 	 @Called( callID="IWebGrantsCollectionEvent.OK" )
 	 void grantsOk()
 	 {
 	 	m_nGrantsStatus = 1;
 	 }
 	 
 	 /**
 	  * A language pack streamed from the paired device is installed as a downloaded one: unzipped
 	  * into the content folder, then the languages are found again.
 	  */
 	 @HandlesRemoteStream( target="language")
 	 void processIncomingDataStream( InputStream is, Map<String,String> params ) throws IOException
 	 {
 	 	// The stream is first copied to a temporary zip in the cache directory because unpack
 	 	// takes a file; REPLACE_EXISTING lets the copy overwrite the empty file that
 	 	// createTempFile made.
 	 	File pack = File.createTempFile( "language", ".zip", getCacheDir() );
 	 	Files.copy( is, pack.toPath(), StandardCopyOption.REPLACE_EXISTING );
 	 	if ( LanguageInstaller.unpack( pack ) )
 	 	{
 	 	 	// The language directories are scanned again only when unpack reports success.
 	 	 	LanguageInstallManager.discoverDedicatedDirectories();
 	 	}
 	 	// Deletes the temporary zip whether or not unpacking succeeded.
 	 	pack.delete();
 	 }
 	 
     /**
      * Runnable posted to the main handler that shows the message as a long toast.
      */
     class Warning implements Runnable
     {
         String m_strError;
         
         Warning( String  str )
         {
             m_strError = str;
         }
         
         public void run() 
         {
             Toast.makeText( SKApplication.this, m_strError, Toast.LENGTH_LONG ).show();
         };
     }
 	 
 	 /**
 	  * Shows the message once, then terminates the process on the next run.
 	  */
 	 class StopMe implements Runnable
 	 {
 	 	 /**
 	 	  * Number of runs so far: 0 before the toast is shown, 1 after it.
 	 	  */
 	 	 int m_count = 0;
 	 	 String m_strError;
 	 	
 	 	 StopMe( String str )
 	 	 {
 	 	 	m_strError = str;
 	 	 }
 	 	 
 	 	 /**
 	 	  * The first post runs at once; later posts wait 2000 ms. Trace: post() queues run, which
 	 	  * raises the count from 0 to 1, shows the toast and posts again delayed; two seconds
 	 	  * later run sees a count of 1 and exits.
 	 	  */
 	 	 void post()
 	 	 {
 	 	 	if ( m_count < 1 )
 	 	 	{
 	 	 	    m_handler.post( this );
 	 	    }
 	 	 	else
 	 	 	{
 	 	 	    m_handler.postDelayed( this, 2000 );
 	 	    }
 	 	 }
 	 	 
 		 public void run() 
 		 {
 			 if ( m_count++ < 1 )  
 			 {	 
 				Toast.makeText( SKApplication.this, m_strError, Toast.LENGTH_LONG ).show();
 				post();
 			 }
 			 else
 			 {
 				// Ends the process with status 1.
 				System.exit(1);
 			 }
 			 
 		 }
 	 }

 	 /**
 	  * Collects key=value pairs from ConfigModel into one line and writes it to logcat under
 	  * "config_model" on endLine; log only clears the buffer.
 	  */
 	 class ConfigLog implements ConfigModel.ILog
 	 {
 	 	 StringBuilder m_writer = new StringBuilder();

 	 	 @Override
 	 	 public ConfigModel.ILog addPair( String key, Object val )
 	 	 {
 	 	 	 m_writer.append( key );
 	 	 	 m_writer.append( "=" );
 	 	 	 m_writer.append( val );
 	 	 	 m_writer.append( " " );
 	 	 	 return this;
 	 	 }

 	 	 @Override
 	 	 public ConfigModel.ILog endLine()
 	 	 {
 	 	 	 m_writer.append( "\n***********\n" );
 	 	 	 Log.d( "config_model", m_writer.toString() );
 	 	 	 m_writer.setLength( 0 );
 	 	 	 return this;
 	 	 }

 	 	 @Override
 	 	 public void log( String sTag, String Header )
 	 	 {
 	 	 	 m_writer.setLength( 0 );
 	 	 }
 	 }
 	 
    /**
     * Starts at -1; grantsOk sets it to 1.
     */
    private int m_nGrantsStatus = -1;
	/**
	 * Preference map used by the static accessors. loadPreferenceMap replaces it wholesale, and
	 * access to it is not synchronized.
	 */
	HashMap<String, Object> m_mapPreferences = new HashMap<String, Object>(); 
    

    /**
     * Shared with the framework under this id; loadPreferneces overwrites it from
     * SETTINGS_LONGPRESS_KEYS.
     */
    @SharedProperty(sharingID = "Properties.Settings.letterLongPressEnabled" )    
    Boolean m_bEnableLongPress = true;
	
	 
	/**
	 * checkContentValidity sets this flag when the version changes, and setServerInfoUpdated
	 * clears it.
	 */
	boolean m_bContentInvalid = false;
	
	boolean m_bServerInfoInvalid = false;
	
	/**
	 * Settings map filled by the framework and read by isBTEnabed.
	 */
	@resourceSettings
	IMapResourceValues  m_mapConfig;
	
	
	/**
	 * View injected by reference id and passed to m_setReplicator in connectReplicator.
	 */
	@InjectWorker( referenceID ="remote.text.view" )
	IUnknownManagedView m_replicatior;
	
	/**
	 * Lock that lets only one thread run DiscoverLingualDirectrories at a time.
	 */
	Object m_DiscoverSync = new Object();
	
	/**
	 * Keyed values written by SetSharedValue, read by getSharedValue and taken out by
	 * grabSharedKey; access is not synchronized.
	 */
	HashMap<String, Object> m_SharedValues = new HashMap<String,Object>();
	
	/**
	 * Arrays handed together to TaskFactory in InitResourceAccess; entry i of implementors pairs
	 * with entry i of indexes, and both indexes here are InputStream.
	 */
	Class[] implementors = new Class[]{ AndroidFileStreamProvider.class, AndroidImageProvider.class }; 
	Class[] indexes = new Class[]{ InputStream.class, InputStream.class}; 
	
	RalveNex.com.CoreAdapter m_CoreAdapter;
	/**
	 * Palette bound through a property reference; onCreate seeds the key colors only when it is
	 * non-null.
	 */
	@propertyRef(sharingID="IKeyPalete.asProperty")
	IKeyPalete m_keyPalete;
	
	
	/**
	 * Cached result of InitResourceAccess; null until a call succeeds.
	 */
	CoreFacade.IOutstandResouceAccess m_IOutstandAccess = null;
	Reflection m_Reflection;
	
	/**
	 * Base for data-role handlers: init builds m_Implement as a proxy whose calls come back into
	 * invoke.
	 */
	abstract class HandleRequest implements InvocationHandler
	{
		IUnknown m_Implement;

		abstract HandleRequest init();
	}

	
	/**
	 * Listener relays keyed by buildHandlerID(role, interface).
	 */
	HashMap<String, HandlerInvoke> m_mapInvokeHandlers = new HashMap<String, HandlerInvoke>();
	/**
	 * Data handlers. onCreate stores its entry under the bare role string WP_ADDITIONAL, not under
	 * a buildHandlerID key.
	 */
	HashMap<String, HandleRequest> m_mapDataHandlers = new HashMap<String, HandleRequest>();
	/**
	 * Direct implementations that getSharedInterface consults when no data handler matches;
	 * nothing in this class adds to this map.
	 */
	HashMap<String, IUnknown> m_mapDirectInterfaceAccess = new HashMap<String, IUnknown>();
	
	/**
	 * Forwards every call on the proxy to all registered listeners.
	 */
	class HandlerInvoke implements InvocationHandler
	{
	    /**
	     * Proxy that implements the listener interface; each call on it reaches invoke.
	     */
	    IUnknown m_unk;
		List<IUnknown> m_listInstances = new LinkedList<IUnknown>();

	    /**
	     * Appends under the list lock. Duplicates are allowed, so an object added twice receives
	     * every call twice.
	     */
	    public void addListener( IUnknown unk )
		{
			synchronized (m_listInstances) {
				m_listInstances.add(unk);
			}
	    }
	    
		/**
		 * Calls the same method on each listener in registration order and ignores each listener's
		 * exception, so one failing listener does not stop the rest. It always returns null, so
		 * the proxied methods are expected to return void.
		 */
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			for ( IUnknown unk:m_listInstances )
			{   
					try
					{
						method.invoke(unk, args);
					} catch ( Exception wer ) {
					}
					   
			}
			return null;
		}
		
	}
	
	/**
	 * queryInterface for IUnknown or IAdditionalWPData returns the proxy itself, and
	 * getAdditionalMonkey reads from m_additionalData; every other call returns null.
	 */
	class HandleAdditionalDataRequest extends HandleRequest
	{
		@Override
		HandleRequest init() {
			m_Implement = (IUnknown)Proxy.newProxyInstance(IAdditionalWPData.class.getClassLoader(), new Class[]{IAdditionalWPData.class}, this);
			return this;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			if ( method.getName().equals( "queryInterface") )
			{
				
				Class c = (Class)args[0];	
				if ( c.equals(IUnknown.class) )
					return m_Implement;
				if ( c.equals(IAdditionalWPData.class)  )
					return m_Implement;
			}
			if ( method.getName().equals( "getAdditionalMonkey") )
			{
				return m_additionalData.getAdditionalMonkeyWord();
			}
			return null;
		}
	}


	/**
	 * Order matters here. The singleton is set first so the static helpers work, and ConfigModel
	 * gets its properties and this singleton before model objects are fetched. Listeners and key
	 * handlers are connected before m_uiStateBuilder.init. Resource access is set up before
	 * content discovery, and preferences load last because they read the builder's configuration.
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		sm_theInstance = this;
		// Sets up two pooled threads; onTerminate stops them.
		ThreadPooling.setup( 2 );
		m_Reflection = Reflection.getInstance();
		String strManagedClasses  = m_Reflection.getResourceString("managed_classes");
		strManagedClasses.replace( '\n', ' ');
		
		// The first capability entry is published as "gmessage_cap".
		String[] array = getResources().getStringArray(R.array.android_wear_capabilities);
		
		ConfigModel.setLog( new ConfigLog() );
		
		ConfigModel.addProperty("prop.context", this);
		ConfigModel.addProperty(ConfigModel.SYNCHRONIZE_MAIN_THREAD_CLASS, UISynchronize.class);
		ConfigModel.addProperty( "gmessage_cap", array[0] );
		LayoutInflater inflate = (LayoutInflater)getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
		// The tag on the indicator layout carries the string that ResourceUpdateIntercetor puts in
		// place of any "watch" state parameter.
		View view = inflate.inflate( R.layout.indicator, null);
		String strReplacing = (String)view.getTag();
		Log.d("interceptor", String.format(" found replacing key %s", strReplacing));
		
		m_Reflection.setResourceInterceptor(new ResourceUpdateIntercetor("watch",strReplacing));
		ConfigModel.addExternalUpdate(m_Reflection);
		
	
		try {
			// Managed class names are separated by ';'.
			ConfigModel.addManagedClasses(strManagedClasses.split("\\;"));
		} catch ( Exception e ) { e.printStackTrace(); }
		
		try {
			ConfigModel.addSystemSingletone(this);
		} catch ( Exception e ) { e.printStackTrace(); }
		
		try {
			m_additionalData = ConfigModel.getModelObjectRef( AdditionWordRenderingData.class ).get();
		} catch ( Exception e ) { e.printStackTrace(); }
		SkScreenManager manager = null ;
		try {
			manager = ConfigModel.getModelObjectRef( SkScreenManager.class ).get();
		} catch ( Exception e ) { e.printStackTrace(); }
		// The same object is registered for two roles; registerEventListener skips a role when
		// queryInterface returns null.
		registerEventListener( LISTENER_ROLES.WP_SWIPE_LISTENER, ISwipeMessageListener.class, m_additionalData );
		registerEventListener( LISTENER_ROLES.WP_SESSION_LISTENER, IWPSessionListener.class, m_additionalData );
		// The screen manager and the core adapter both receive state updates through one relay
		// proxy.
		registerEventListener( UIStateBuilder.STATE_UPDATE_NOTIFICATION, INewStateUpdated.class, manager );
		registerEventListener( UIStateBuilder.STATE_UPDATE_NOTIFICATION, INewStateUpdated.class,CoreAdapter.getInstance(this));
		// Handlers must be added before init builds the states.
		connectHandlers(m_uiStateBuilder);
		m_uiStateBuilder.init( R.string.class, R.layout.class, R.drawable.class);
		
		// The proxy reads the live listener list, so listeners registered later under this event
		// role are also reached.
		m_additionalData.connectInstance((IAdditionalDataArrived) getCompositeListener(
				IAdditionalDataArrived.EVENT_ADDITIONAL_DATA,IAdditionalDataArrived.class));
		
		AppContextHolder.initialize(this);
		
		try
		{
			// Creates the relay entry for the swipe role if it is not present yet.
			ISwipeMessageListener compositeListener = (ISwipeMessageListener)getCompositeListener( 
					SKApplication.LISTENER_ROLES.WP_SWIPE_LISTENER, ISwipeMessageListener.class );
		}
		catch( Exception e)
		{
			m_CoreAdapter = null;
		}
		
		// Must come before the lookup below, which finds this handler by the bare role key.
		m_mapDataHandlers.put( INFORMATION_ROLE.WP_ADDITIONAL, (new HandleAdditionalDataRequest()).init() );
		
		IUnknown add = getSharedInterface( INFORMATION_ROLE.WP_ADDITIONAL );
		// queryInterface on the proxy returns the proxy itself, and getAdditionalMonkey delegates
		// to m_additionalData.
		IAdditionalWPData ndata = (IAdditionalWPData) add.queryInterface( IAdditionalWPData.class );
		String strMonkey = ndata.getAdditionalMonkey();

		m_CoreAdapter = CoreAdapter.getInstance(this);

		UrgentSharedData.ResourceAccess.InitResourceAcess(this); 
		// Language folders are read through the context holder and the resource access set above.
		try {
			DiscoverContentDirectories();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		WriteLog( "debug.im.threading", new String[] { " APPLICATION THREAD "}, Thread.currentThread().getId() );
		// Crash reporting; a failure to start it is logged and startup continues.
		try	{
		    Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
	    } catch ( Exception  e ) {
		    CLog.d( "debug.exception", "396 Message = " + e.getMessage() );
			CLog.e("MINT", "MINT/acra failed to initialize: " + e.toString());
		}
		
		loadPreferneces();
		UrgentSharedData.sm_Environment.Collect(this);
		UrgentSharedData.GRANTS.sm_oWebGrantsController.init(this);

		// Seeds a preference that depends on the builder configuration, so it runs after the
		// builder has been initialized.
		tryWordProcessing();
		
		// Each start sets a new alarm; the same receiver and request code make it replace any
		// pending one.
		schedulleUpdateCheck();

		if ( m_keyPalete != null ) {
			UrgentSharedData.KeyColors.initWithDefaultPalette(m_keyPalete, this);
		}

		// The core is started only when a current language exists and the loader is neither
		// running nor initialized.
		if ( UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage != null )
		{
			RalveNex.com.ICoreLoader loader = (ICoreLoader)ConfigModel.getModelService(ICoreLoader.class)	;
			if ( !loader.isRunning() && !loader.isInitialized() )
			{
				loader.initCore();
			}

		}
		connectReplicator();

	}

	/**
	 * Seeds "setting.slopy_on_fast" only when the map has no value for it. The value is true if
	 * the builder's "on_select" parameters contain "current_coarse_on_fast", and false otherwise
	 * or on any exception. It stays in memory only until the next savePreferenceMap.
	 */
	private void tryWordProcessing() {
		Boolean b = (Boolean)m_mapPreferences.get("setting.slopy_on_fast");
		if ( b == null )
		{
			
			try {
				String[] arr = getUIStateBuilder().getConfigParameters( "on_select" );
				if ( Arrays.asList( arr ).contains("current_coarse_on_fast") )
				{
					b = true;
				}
				else
				{
					b = false;
				}
			} catch ( Exception e )
			{
				b = false;
			}
			m_mapPreferences.put("setting.slopy_on_fast", b);
		}
	}

	/**
	 * Sets one non-repeating RTC_WAKEUP alarm UPDATE_CHECK_INTERVAL hours ahead that targets
	 * UpdateEventReceiver. Example: a call at 20:00 gives 02:00 the next day, because Calendar.add
	 * carries into the date.
	 */
	public void schedulleUpdateCheck() {
        Intent intent;
        AlarmManager am;
        PendingIntent sender;
        Calendar cal;
        cal= Calendar.getInstance();
        cal.add(Calendar.HOUR_OF_DAY,UPDATE_CHECK_INTERVAL);
        intent=new Intent(this,UpdateEventReceiver.class);
        sender=PendingIntent. getBroadcast(this,UPDATE_EVENT_CODE,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        am=(AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),sender);
	} 
	
	/**
	 * Rebuilds the same PendingIntent, with the same receiver and request code, so that cancel
	 * matches the alarm that was set.
	 */
	public void cancelUpdateCheckAlarm() {
		Intent intent;
		AlarmManager am;
		PendingIntent sender;
		intent=new Intent(this,UpdateEventReceiver.class);
		sender=PendingIntent.getBroadcast(this, UPDATE_EVENT_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am=(AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);

	}


	public AdaptingController getController() {
		return controller;
	}

	/**
	 * Returns versionCode, or 0 if the package lookup fails.
	 */
	public int getApplicationVersion() {
		int  res=0;
		try {
			PackageInfo pInfo = getPackageManager().
					getPackageInfo(getPackageName(), 0);
			res=pInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
		    CLog.d("debug.exception", "397 Message = " + e.getMessage());
			CLog.e(TAG,e.toString());
		}
		return res;
	}
	public void setController(AdaptingController controller) {
		this.controller = controller;
	}

	/**
	 * Always ends with '/', which DiscoverLingualDirectrories relies on when it joins this path to
	 * the content folder.
	 */
	public String getRootDirectory() 
	{
		
		String strDirectory = getFilesDir().getAbsolutePath()+"/";
		return strDirectory;
	}
	 
	/**
	 * Locks are taken in the order language set first, then m_DiscoverSync.
	 */
	public void DiscoverContentDirectories() throws IOException
	{
		synchronized (UrgentSharedData.INTERNATIONALIZATION.sm_Languages ) 
		{
			DiscoverLingualDirectrories();
		}    	
	}
	
	/**
	 * Collects entry names from the content folder in the files directory and from the "content"
	 * asset folder into one set, so duplicates collapse, and passes the result to LoadAssets.
	 * Example: files {en, de} and assets {en, fr} give en, de and fr in set order.
	 */
	protected void DiscoverLingualDirectrories() throws IOException 
	{
		synchronized ( m_DiscoverSync )
		{
			HashSet<String> resourceList  = new HashSet<String>();
			CLog.d("debug.content", "DiscoverLingualDirectories...." );
			try{
				 String sPath = this.getRootDirectory();
				 String sContent=this.getContentFolder();
		         
				 int iLen = sPath.length();
				 char cLast = sPath.charAt( iLen -1 );
				 // The root ends with '/' and the content folder starts with '/', so one slash is
				 // dropped: ".../files/" + "content/".
				 if ( cLast == '/' || cLast == '\\' )
				 {
					 sContent = sContent.substring(1);
				 }
			 
				 String sFull = sPath+sContent;
			 
				 CLog.d("debug.content", "content folder="+sFull );
				 CLog.d("language.installer", "content folder="+sFull );
				    
				 File contentFolder =  new File( sPath+sContent);

			     
				 // A missing folder adds nothing; errors in this block are logged and the assets
				 // are still read.
				 if ( contentFolder != null && contentFolder.isDirectory() )
				 {
					 String[] folderList = contentFolder.list();
					 CLog.d("debug.content", "number of files in folder="+folderList.length );
					 
					 for ( int i=0 ;i< folderList.length ;i++)
					 {
						 CLog.d("debug.content",CoreFacade.DEBUG_PRINT.Format("Folder->[%s]", folderList[i]));
						 resourceList.add(folderList[i]);
					 }
				 }
			}
			catch(Exception ios)
			{
				CLog.d("debug.exception", "398 Message = " + ios.getMessage());
				CLog.d( "debug.init", "Eror on loading folders list: " + ios.toString() );
			}
			
			try
			{
				String[] arrAssets = getAssets().list("content");
				if ( arrAssets != null && arrAssets.length > 0 )
				{
					CLog.d("debug.init", CoreFacade.DEBUG_PRINT.Format("DiscoverLingualDirectrories.arrAssets.length->[%d]", arrAssets.length)  );
					
					for ( int i=0; i<arrAssets.length;i++ )
					{
						CLog.d("debug.init", CoreFacade.DEBUG_PRINT.Format("addasset->[%s]", arrAssets[i]) );
						resourceList.add(arrAssets[i]);	
					}
				}
				// Runs even when there are no assets, so folders found in the files directory
				// still load.
				arrAssets = resourceList.toArray( new String[resourceList.size()]);
				UrgentSharedData.INTERNATIONALIZATION.LoadAssets( arrAssets );
				
			}catch ( Exception e )
			{
				CLog.d("debug.exception", "399 Message = " + e.getMessage());
				
			}
			
		}
	}

	/**
	 * Stores the current versionName under "server_update" and clears both invalid flags.
	 */
	public void setServerInfoUpdated() throws PackageManager.NameNotFoundException {


		String strVersion = getPackageManager().
				getPackageInfo(getPackageName(), 0).versionName;

		LoadPersist.ILoadPersitsUtilities persist =
				UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase();

		persist.setString(getClass(),"server_update",strVersion);

		m_bContentInvalid = false;
		m_bServerInfoInvalid=false;

	}
	
	
/**
 * Deletes depth-first, children before the directory, because File.delete does not remove a
 * non-empty directory.
 */
public static void deleteRecursive(File fileOrDirectory) {
    if (fileOrDirectory.isDirectory())
        for (File child : fileOrDirectory.listFiles())
            deleteRecursive(child);
    fileOrDirectory.delete();
}


	/**
	 * Returns "/content/", with slashes at both ends.
	 */
	public String getContentFolder()
	{
		String strContentFolder = String.format("/%s/", "content");
		return strContentFolder;
	}
	
	/**
	 * Returns "/personal/", with slashes at both ends.
	 */
	public String getPersonalFolder()
	{
		String strContentFolder = String.format("/%s/", "personal");
		return strContentFolder;
	}
	
	/**
	 * Cancels the update alarm, stops the thread pool and saves the key colors.
	 */
	@Override
	public void onTerminate(){
		super.onTerminate();
		cancelUpdateCheckAlarm();
		ThreadPooling.stop();
		UrgentSharedData.KeyColors.save(this);

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}	

	/**
	 * Builds the core lazily through TaskFactory and caches it on success. On an exception it
	 * returns null and leaves the cache empty, so the next call tries again; ctx is used only by
	 * the call that succeeds.
	 */
	public CoreFacade.IOutstandResouceAccess InitResourceAccess( Context ctx  )
	{
		if ( m_IOutstandAccess != null )
		{
			return m_IOutstandAccess;
		}
		else
		{
			try
			{
				CLog.d( "debug.dictionary.add", "InitResourceAccess 1");
				TaskFactory tf = TaskFactory.getInstance(indexes, implementors);
				CoreFacade core  = (CoreFacade) tf.CreateInstance( CoreFacade.class, null );
				CLog.d( "debug.dictionary.add", "InitResourceAccess 2");
				core.getGate().setLog( new CLog() );
				m_IOutstandAccess = core.outstandAccess();
				CLog.d( "debug.dictionary.add", "InitResourceAccess 3");
				InitializeParams  params = new InitializeParams();
				params.m_Language = new Personal("personal");
				params.m_IFSAccess = new StreamProvider( ctx );
				m_IOutstandAccess.Initialize(params);
				CLog.d( "debug.dictionary.add", "InitResourceAccess 510");
				return m_IOutstandAccess;
			}
			catch( Exception e)
			{
				CLog.d("debug.exception", "400 Message = " + e.getMessage());
				
			}
			
			return null;
		}
	}
	
	/**
	 * A null value removes the key, so getSharedValue then reports null, as for a key never set.
	 */
	public void SetSharedValue( String strKey, Object val )
	{
		if ( val == null )
			m_SharedValues.remove( strKey);
		else
		   m_SharedValues.put( strKey, val);
	}
	
	public Object getSharedValue( String strKey )
	{
		return m_SharedValues.get(strKey);
	}
	
	/**
	 * Reads and removes in one step, so a second call with the same key returns null.
	 */
	public Object grabSharedKey( String strKey )
	{
		Object val= m_SharedValues.get(strKey);
		m_SharedValues.remove( strKey);
		return val;
	}
	
	/**
	 * Adds the result of unk.queryInterface(iMapClass), not unk itself, and only when that result
	 * is non-null. The relay and its proxy are created on first use of the role and interface
	 * pair.
	 */
	public void registerEventListener( String strRole, Class iMapClass, IUnknown unk )
	{
		IUnknown selected = unk.queryInterface( iMapClass );
		if ( selected != null )
		{
			String sID = buildHandlerID( strRole, iMapClass );
			HandlerInvoke handler ;
			synchronized ( m_mapInvokeHandlers )
			{
				handler = m_mapInvokeHandlers.get(sID);
				if ( handler == null )
				{
					handler = new HandlerInvoke();   
					m_mapInvokeHandlers.put(sID, handler);
					handler.m_unk = (IUnknown)Proxy.newProxyInstance( iMapClass.getClassLoader(), new Class[]{iMapClass}, handler );
				}
			}
			
			handler.addListener(selected);
		}
	}
	
	/**
	 * Removes the object from every role list by equality; it must be the same object that
	 * registerEventListener added, which was the queryInterface result.
	 */
	public void removeEventListener( IUnknown unk )
	{
		synchronized( m_mapInvokeHandlers ) {
			Set<Map.Entry<String,HandlerInvoke>> set =
					m_mapInvokeHandlers.entrySet();
			for ( Map.Entry<String,HandlerInvoke> entry: set ) {
				HandlerInvoke h = entry.getValue();
				List<IUnknown> l = h.m_listInstances;
				if ( l.contains( unk ))
					l.remove(unk);
			}
		}

	}
	
	/**
	 * Returns a copy of the listeners taken under the lock. If no entry exists, an empty one is
	 * created, and later registrations for that id share it.
	 */
	public List<IUnknown> getFilterInterfaces( String role, Class filter )
	{
		List<IUnknown> res = new ArrayList<IUnknown>();
		String sID = buildHandlerID(role, filter);
		synchronized ( m_mapInvokeHandlers )
		{
		    HandlerInvoke h = m_mapInvokeHandlers.get(sID);
		    if ( h == null )
		    {
			    h = new HandlerInvoke();
			    m_mapInvokeHandlers.put(sID, h);
			    h.m_unk = (IUnknown) Proxy.newProxyInstance( filter.getClassLoader(), new Class[]{filter}, h);
		    }
		    synchronized ( h.m_listInstances )
		    {
			    res.addAll( h.m_listInstances );
		    }
		}
		return res;
	}
	
	
	/**
	 * Returns the relay proxy, creating it on first request, so callers can hold it before any
	 * listener registers.
	 */
	public IUnknown getCompositeListener( String role, Class filter )
	{
		
		String strID = buildHandlerID(role,filter);
		HashMap<String, HandlerInvoke> m_mapInvokeHandlers = this.m_mapInvokeHandlers;
		HandlerInvoke inv;
		synchronized( m_mapInvokeHandlers )
		{
			inv = m_mapInvokeHandlers.get( strID );
			if ( inv == null )
			{
				inv = new HandlerInvoke();
				m_mapInvokeHandlers.put( strID, inv );
				inv.m_unk = (IUnknown)Proxy.newProxyInstance( filter.getClassLoader(), new Class[]{filter}, inv);
			}
		}
		
		return inv.m_unk;
	}
	
	/**
	 * Example: role "x" with interface IFoo gives "role:x&class=interface pkg.IFoo", since
	 * Class.toString adds the "interface " prefix.
	 */
	static String buildHandlerID( String role, Class cl )
	{
		return String.format("role:%s&class=%s", role, cl.toString() );
	}
	
	public AdditionWordRenderingData getAdditionWordRenderingData()
	{
		return m_additionalData;
	}

	/**
	 * Looks first for a data handler under the composed id, then in the direct map, and finally
	 * falls back to the role-only lookup followed by queryInterface(cl).
	 */
	@SuppressWarnings("unchecked")
	public IUnknown getSharedInterface( String  role, Class cl )
	{
		String id = buildHandlerID( role, cl );
		IUnknown m_Implement;
		if ( m_mapDataHandlers.containsKey(id) )
		{
			m_Implement = m_mapDataHandlers.get(id).m_Implement;
		}
		else
		{
			if ( m_mapDirectInterfaceAccess.containsKey(id) )
			{
				m_Implement = m_mapDirectInterfaceAccess.get(id);
			}
			else
			{
				IUnknown unk = getSharedInterface( role );
				if ( unk == null )
				{
					m_Implement = null;
				}
				else
				{
					m_Implement = unk.queryInterface( cl );	
				}	
			}
		}	
		return m_Implement;
	}

	
	/**
	 * When no data handler is stored under the id, the dereference throws and the catch returns
	 * null.
	 */
	public IUnknown getSharedInterface( String id )
	{
		IUnknown m_Implement = null;
		try
		{
			m_Implement = m_mapDataHandlers.get(id).m_Implement;    
			if ( m_Implement == null )
			{
				m_Implement = m_mapDirectInterfaceAccess.get(id);
			}    
		}
		catch( Exception e )
		{
			m_Implement = null;
		}
			return m_Implement;
	}
	
	/**
	 * True only when the hard_keys settings include "bluetooth" and do not include "none".
	 */
	public boolean isBTEnabed() 
	{
		boolean bt = Utilities.querySettingsEntry(m_mapConfig,HARD_KEYS_KEY , "bluetooth");
		return  bt && !Utilities.querySettingsEntry(m_mapConfig,HARD_KEYS_KEY , "none");
	}

	/**
	 * Ignores a null or empty name; otherwise applies the layout and rebuilds the states.
	 */
	@Called( callID="IPreferenceRequest.requestChangeKbLayout" )
	void handleKeyboradChangeRequest( String str ){
		Log.d("settings", "initKbLayoutPreference. handleKeyboradChangeRequest"+str);
		if ( ( str != null ) && ( str.length() != 0 )) {
			setupLayoutFromSavedSettings(str);
			try {
				m_uiStateBuilder.Rebuild();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Maps a layout name onto UIState settings; an unknown name changes nothing.
	 * "sk_standard_qwerty" leaves the mode untouched, and "sk_mini_qwerty" sets only size, docking
	 * and split.
	 */
	private void setupLayoutFromSavedSettings(String str){
		UIState state = m_uiStateBuilder.getUiState();

		if (( str != null ) && ( str.length() != 0 )) {
			if ( str.equals("sk_standard_qwerty")) {
				state.setSize(UIState.size.full);
				state.setTallness(UIState.tallness.low);
				state.setDocking(UIState.docking.docked);
				state.setVisibility(UIState.visibility.visible);
				state.setSplit(UIState.split.not_split);
			}
			else if ( str.equals("sk_mini") || str.equals("") ) {
				state.setSize(UIState.size.mini);
				state.setMode(UIState.mode.letters);
				state.setTallness(UIState.tallness.low);
				state.setDocking(UIState.docking.docked);
				state.setVisibility(UIState.visibility.visible);
				state.setSplit(UIState.split.not_split);
			}
			else if ( str.equals("sk_mini_floating")) {
				state.setSize(UIState.size.mini);
				state.setMode(UIState.mode.letters);
				state.setTallness(UIState.tallness.low);
				state.setDocking(UIState.docking.free);
				state.setVisibility(UIState.visibility.visible);
				state.setSplit(UIState.split.not_split);
			}
			else if ( str.equals("sk_mini_qwerty")) {
				state.setSize(UIState.size.full);
                state.setDocking(UIState.docking.free);
                state.setSplit(UIState.split.not_split);
			}
		}
	}

	/**
	 * Edits string arrays in place: a first entry that contains the replaced pattern ("watch" in
	 * onCreate) is overwritten by the replacement. Example: ["watch_round"] becomes the tag string
	 * read from the indicator layout.
	 */
	static class ResourceUpdateIntercetor implements IResourceUpdateInterceptor
	{
		
		
		String m_replacedPattern = "";
		String m_replacePattern = "";
		
		ResourceUpdateIntercetor( String strReplaced, String replace )
		{
			m_replacedPattern = strReplaced;
			m_replacePattern = replace;
		}
		
		/**
		 * Handles only the generated "state_parameters" value; every other key passes through
		 * untouched.
		 */
		public void onResourceGenerated(String strKey, Object val) {
			if ( strKey.equals("state_parameters") )
			{
				String[] arr = (String[])val;
				
				if ( arr != null && arr.length > 0 )
				{
					if ( arr[0].contains( m_replacedPattern))
						arr[0] = m_replacePattern;
				}
				
			}
		}

		/**
		 * Handles only the "ui_state" map, changing the values array of its "state_parameters"
		 * entry.
		 */
		public void onParameterMap(String strID, MapResourceSettings result) {
			if ( strID.equals( "ui_state"))
			{
				IResourceSettingsEntry entry = result.getEntry("state_parameters");
				String[] values = entry.getValues();
				if ( values.length > 0 )
				{
					if ( values[0].contains( m_replacedPattern ))
					{
						Log.d("interceptor", String.format("onParameterMap finally set  %s",m_replacePattern) );
						values[0] = m_replacePattern;
					}
						
				}
				
			}
		}
		
	}
	
	/**
	 * Describes one handler family: constant names found from templates become ids, and each id is
	 * built through a single-String constructor and registered for a theme.
	 */
	static class KeyHandlerSetting
	{
	    Constructor m_ctor;    
	    String[]  m_ids;
	    String    m_strTheme;
	    ISkViewEventHandler m_createHandler;
	    
		/**
		 * Reads the ids from the constants of classDelegating but builds instances of c. A missing
		 * constructor throws Error, which aborts initialization of sm_keyHendlerSettings.
		 */
		KeyHandlerSetting( Class c, Class classDelegating, String[] strTemplate, String strTheme )
		{
			String[] handlers = ReflectUtilities.getConstantStringsOfTemplateFromClass(classDelegating, strTemplate);
			m_strTheme =  strTheme;
			m_ids = handlers;
			try {
				m_ctor = c.getDeclaredConstructor( String.class  );
				m_ctor.setAccessible(true);
			} catch (Exception e) {
				e.printStackTrace();
				throw new Error(e);
			}
			
		}
		
		KeyHandlerSetting( Class c, String[] strTemplate, String strTheme )
		{
			String[] handlers = ReflectUtilities.getConstantStringsOfTemplateFromClass(c, strTemplate);
			m_strTheme =  strTheme;
			m_ids = handlers;
			try {
				m_ctor = c.getDeclaredConstructor( String.class  );	
				m_ctor.setAccessible(true);
			} catch (Exception e) {
				e.printStackTrace();
				throw new Error(e);
			}
			
		}
		
		/**
		 * Returns null if construction fails; updateBuilder still passes that null to the builder.
		 */
		ISkViewEventHandler create( String str ) {
			
			ISkViewEventHandler ret;
			
			try {
				ret = (ISkViewEventHandler)m_ctor.newInstance(str);
			} catch (Exception e) {
				e.printStackTrace();
				ret = null;
			}
			
			return ret;
		}
		
		void updateBuilder( UIStateBuilder builder ) {
			for ( String s: m_ids ) {
				builder.addHandler( m_strTheme , s, create(s) );
			}
		}
	}
	
	/**
	 * Built during class initialization. The same class can serve several themes; for example,
	 * KeyHandlersMini is used for "common" and "itype_common".
	 */
	static KeyHandlerSetting[] sm_keyHendlerSettings = new KeyHandlerSetting[]{
		new KeyHandlerSetting( KeyHandlers.class, idKeyLetters(), "common" ),	
		new KeyHandlerSetting( KeyHandlersMini.class, idKeyMini(), "common" ),	
		new KeyHandlerSetting( KeyHandlersSpecial.class, idKeySprecial(), "common" ),
		new KeyHandlerSetting( KeyHandlersNumpad.class, idNumpad(), "common" ),
		new KeyHandlerSetting( KeyHandlersBottomBar.class, idEmoticons(), "common"),
		new KeyHandlerSetting( KeyHandlersEmoticons.class, idEmoticons(), "common"),
		new KeyHandlerSetting( KeyBehaviourRound.class, idKeyMini(), "watch_round" ),
		new KeyHandlerSetting( KeyBehaviourRound.class, KeyHandlersEmoticons.class, idEmoticons(),"watch_round"),
		new KeyHandlerSetting( KeyHandlersMini.class, idKeyMini(), "itype_common" ),	
		new KeyHandlerSetting( KeyHandlersMini.class, KeyHandlersEmoticons.class, idEmoticons(),"itype_common"),
		};
	
	/**
	 * Templates passed to getConstantStringsOfTemplateFromClass to select constant names.
	 */
	static String[] idKeyLetters()
	{
		return new String[]{"KEY_LETTERS", "KEY_LETTERS_SYMROW_"};
	}
	
	static String[] idKeyMini()
	{
		return new String[]{"KEY_", "KEY_SYMROW_"};
	}
	
	static String[] idKeySprecial()
	{
		return new String[]{"KEY_SPECIAL"};
	}
	
	static String[] idNumpad()
	{
		return new String[]{"KEY_NUMPAD"};
	}
	
	static String[] idEmoticons()
	{
		return new String[]{"KEY_"};
	}
	
	/**
	 * Registers every setting into the builder and must run before the builder's init.
	 */
	static void connectHandlers( UIStateBuilder uiBuilder )
	{
		for ( KeyHandlerSetting khs:sm_keyHendlerSettings )
		{
		    
		    khs.updateBuilder( uiBuilder );
			
		}
	
	}
	
	/**
	 * checkContentValidity sets this flag and setServerInfoUpdated clears it.
	 */
	boolean isServerInfoInvalid() {
		return m_bServerInfoInvalid;
	}
	
}
