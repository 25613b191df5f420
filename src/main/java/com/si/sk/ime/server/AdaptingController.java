package com.si.sk.ime.server;

import AndroidBridge.AndroidImageProvider;
import AndroidBridge.DebugToast;
import AndroidBridge.net.BlueToothGate;
import AndroidBridge.net.INetKeysEvents;

import RalveNex.com.CoreAdapter;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;
import RalveNex.com.SharedPropertyPage;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;
import CyleVel.com.CoreFacade.DEBUG_PRINT;
import CyleVel.com.MotionControlBase;
import CyleVel.com.WordProcessingResult;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.inputmethodservice.ExtractEditText;
import android.inputmethodservice.InputMethodService;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;

import bridalia.com.ThreadPooling;
import com.si.sk.ime.server.keyhandlers.GenericKeyHandler;
import com.si.sk.ime.server.keyhandlers.KeyHandlersBottomBar;
import com.si.sk.ime.server.keyhandlers.KeyHandlersEmoticons;
import com.si.sk.ime.server.keyhandlers.KeyHandlersMini;
import com.si.sk.ime.server.keyhandlers.KeyHandlersNumpad;
import com.si.sk.ime.server.keyhandlers.KeyHandlersSpecial;
import com.si.sk.ime.server.settings.PrefsFragment;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import org.xmlpull.v1.XmlPullParser;
import utils.reflected.ConfigModel;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.resources.roleInView;

@SuppressLint("DefaultLocale")
@ModelController
@PassiveInstance
@roleInView (role = "controller")
public class AdaptingController extends InputMethodService implements    //
        IOnCommand, IOnSizeChanged, IOnProcessingResult, View.OnTouchListener, IMainUIControllerSink, IBroadcastAcceptor {
    
    boolean isAutocaps () {
        // The preference must hold a Boolean. Null or any other type throws when it is cast.
        boolean bRes = (boolean) SKApplication.getPreference ("settings.auto_caps");
        return bRes;
    }
    
    
    // This stays null until it is assigned, so callers of the getter must handle null.
    private static int[] m_searchComparatorModeOrder = null;
    public static int[] getSearchComparatorModeOrder () {
        return m_searchComparatorModeOrder;
    }
    
    private static boolean isDebugMode = false;
    private static boolean isEvaluationVersion = false;
    
    ViewGroup m_ExtractLayout;
    private ExternalListener m_ExternalListener;
    private ExtractEditText m_ExtractText;
    
    @Override
    public View onCreateExtractTextView () {
        m_ExtractLayout = UrgentSharedData.sm_ViewCollection.m_popExtractLayout;
        
        if (DEBUG_PRINT.USE_LOG) {
            CLog.d ("debug.screen", "OnCreateExtractText view " + m_ExtractLayout);
        }
        
        if (DEBUG_PRINT.USE_LOG) {
            CLog.d ("debug.extract", "OnCreateExrarctText view " + m_ExtractText);
        }
        m_ExtractText = new ExtractEditText (this);
        if (m_ExtractText != null) {
            // The view id is taken from the object's hash code, so it differs for each field
            // created here.
            int id = m_ExtractText.hashCode ();
            m_ExtractText.setId (id);
            // setIME is not public on ExtractEditText, so it is called by reflection to bind the
            // new field to this service.
            Invoke (ExtractEditText.class, m_ExtractText, "setIME", new Class[] { InputMethodService.class }, new Object[] {
                    this
            });
        }
        // Returning null gives the framework no extract view to install. The field built above is
        // kept only in m_ExtractText.
        return null;
    }
    
    
    void CutText () {
        InputConnection ic = getCurrentInputConnection ();
        KeyEventCombination combination = new KeyEventCombination (ic, new int[] {
                KeyEvent.KEYCODE_MENU
        }, KeyEvent.KEYCODE_X);
        combination.run ();
    }
    
    /**
     * try to grab current selection on clipboard
     */
    void GrabTextToClipboard (boolean bCut) {
        CharSequence seq = null;
        try {
            int iStart = sm_InputMethodInterface.getTextMonitor ().selectionStart;
            int iEnd = sm_InputMethodInterface.getTextMonitor ().selectionEnd;
            
            if (iStart > iEnd) {
                int iTemp = iEnd;
                iEnd = iStart;
                iStart = iTemp;
            }
            
            // Start and end are swapped above because a selection made backwards has start after
            // end, and subSequence throws when start exceeds end. Any failure here, including a
            // missing text monitor, is only logged and leaves the clipboard unchanged.
            seq = sm_InputMethodInterface.getTextMonitor ().text.subSequence (iStart, iEnd);
            if (seq != null) {
                m_Clipboard.setText (seq);
            }
            InputConnection ic = getCurrentInputConnection ();
            if (bCut) {
                // Committing an empty string replaces the current selection. It runs only after
                // the copy, so a cut never loses text that was not first placed on the clipboard.
                ic.commitText ("", 1);
            }
            
        } catch (Exception ee) {
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.exception", "303 Message = " + ee.getMessage ());
            }
            
        }
        
    }// end of GrabTextToClipboard
    
    /**
     * copy in editor field all the text in clipboard
     */
    void fromClipboard2Editor () {
        CharSequence res = m_Clipboard.getText ();
        if (res != null) {// clipboard is not empty
            CommitWord (res.toString (), "3", 1);
        }
    }
    
    ClipboardManager m_Clipboard;
    WindowManager m_manager;
    
    void GetSystemUITokens () {
        try {
            Class<InputMethodService> cl = InputMethodService.class;
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.im.show", "  $$$$ ReplaceContentView --->>");
            }
            
            // mWindow and mRootView are private fields of InputMethodService, read by reflection.
            // mWindow is cast to Dialog. Any failure is only logged, and
            // sm_ViewCollection.m_RootView keeps its previous value.
            Field fldWindow = cl.getDeclaredField ("mWindow");
            fldWindow.setAccessible (true);
            Field fldRoot = cl.getDeclaredField ("mRootView");
            fldRoot.setAccessible (true);
            
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.im.show", "  $$$$ FldWindow=" + fldWindow.getType ().toString ());
            }
            
            Dialog dlg = (Dialog) fldWindow.get (this);
            
            View root = (View) fldRoot.get (this);
            
            UrgentSharedData.sm_ViewCollection.m_RootView = root;
            // The window token is only logged and is not stored.
            IBinder binder = dlg.getWindow ().getAttributes ().token;
            
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.im.show", "  SoftInput->token=" + binder);
            }
            
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.im.show", "  RootView->token=" + root.getWindowToken ());
            }
            
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.im.show", "  $$$$ ReplaceContentView --->>");
            }
            
        } catch (Exception ex) {
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.exception", "111 Message = " + ex.getMessage ());
            }
            
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.im.show", "  $$$$ ReplaceContentView Exception =" + ex.getMessage ());
            }
        }
    }
    
    
    boolean MustRemapSectors () {
        boolean res = false;
        if (DEBUG_PRINT.USE_LOG) {
            CLog.d ("debug.sector", DEBUG_PRINT.Format (" isDefaultWF %s isPrecise %s SpecialSymbol %s ", UrgentSharedData.sm_StateDescription.isDefaultWorkflowType (), UrgentSharedData.sm_StateDescription.isNotAmbigious (), UrgentSharedData.sm_StateDescription.IsSpecialSymbolsMode ()));
        }
        // The result is false only when all three state checks are false. Any one of them being
        // true forces a remap.
        if (UrgentSharedData.sm_StateDescription.isDefaultWorkflowType () == false && UrgentSharedData.sm_StateDescription.getPrecise () == false
                && UrgentSharedData.sm_StateDescription.IsSpecialSymbolsMode () == false) {
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.sector", "MustRemapSectors()=false");
            }
        } else {
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.sector", "MustRemapSectors()=true");
            }
            res = true;
        }
        return res;
    }
    
    
    Context getCurrentContext () {
        return this;
    }
    
    static final String[] TOOLTIP_BACK = {
            "skin/ttip0.png", "skin/ttip1.png", "skin/ttip2.png", "skin/ttip3.png", "skin/ttip4.png", "skin/ttip7.png"
    };
    
    void CreateDecorativeBitmaps () {
        Bitmap bmpRetrieved = null;
        AndroidImageProvider provider = (AndroidImageProvider) UrgentSharedData.ResourceAccess.sm_IImageProvider;
        // -----------------
        try {
            
            // Each bitmap is loaded only while its slot is null, so repeated calls reuse what is
            // already loaded. getImage returns the file loaded just before it, so LoadFile must
            // come first.
            if (UrgentSharedData.sm_ManagementOperationGraphics.m_bmpRobot == null) {
                provider.LoadFile ("skin/spelling.png");
                bmpRetrieved = (Bitmap) provider.getImage ();
                UrgentSharedData.sm_ManagementOperationGraphics.m_bmpRobot = bmpRetrieved;
            }
            if (UrgentSharedData.sm_ManagementOperationGraphics.m_bmpClipOperations == null) {
                provider.LoadFile ("skin/SelClip.png");
                bmpRetrieved = (Bitmap) provider.getImage ();
                UrgentSharedData.sm_ManagementOperationGraphics.m_bmpClipOperations = bmpRetrieved;
            }
            if (UrgentSharedData.sm_ManagementOperationGraphics.m_bmpPattern == null) {
                provider.LoadFile ("skin/pattern_help.png");
                bmpRetrieved = (Bitmap) provider.getImage ();
                UrgentSharedData.sm_ManagementOperationGraphics.m_bmpPattern = bmpRetrieved;
            }
            
        } catch (Exception ee) {
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.exception", "122 Message = " + ee.getMessage ());
            }
            
        }
        
        // This is a separate try so that a failure loading the bitmaps above does not stop the
        // tooltip frames from loading.
        try {
            
            int iLen = TOOLTIP_BACK.length;
            
            // The frames are filled only when the map is empty. Indexes 0 to 5 match the six
            // TOOLTIP_BACK entries, and an index whose bitmap loads as null is left out of the
            // map.
            if (UrgentSharedData.sm_ManagementOperationGraphics.m_FrameTooltip.size () == 0) {
                
                for (int i = 0; i < iLen; ++i) {
                    if (UrgentSharedData.sm_ManagementOperationGraphics.m_FrameTooltip.get (new Integer (i)) == null) {
                        
                        provider.LoadFile (TOOLTIP_BACK[0]);
                        Bitmap bmp = (Bitmap) provider.getImage ();
                        
                        if (bmp != null) {
                            UrgentSharedData.sm_ManagementOperationGraphics.m_FrameTooltip.put (new Integer (i), bmp);
                        }
                        
                    }
                }
            }
        } catch (Exception ee) {
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.exception", "123 Message = " + ee.getMessage ());
            }
            
        }
    }// void CreateDecorativeBitmaps()
    
    // onCreate installs this into the private mActionClickListener field, so the editor action
    // button goes to RemoteTextConnector instead of the framework handler.
    class onActionButtonClick implements View.OnClickListener {
        @Override
        public void onClick (View v) {
            getCurrentInputConnection ();
            RemoteTextConnector remoteText = RemoteTextConnector.getInstance ();
            remoteText.doEditorAction ();
        }
    }
    
    // This returns null for text longer than 200 characters. Otherwise it returns the first
    // non-empty space-separated token, so "  ab cd" gives "ab". For "   " split returns an empty
    // array and the input comes back unchanged, and for "" it returns "".
    String HandleText (String str) {
        String res = null;
        if (str.length () > 200) {
            return res;
        }
        res = str;
        String[] vHelper = str.split (String.valueOf (' '));
        int iSize = vHelper.length;
        if (iSize > 0) {
            res = "";
            for (int i = 0; i < iSize; ++i) {
                if (vHelper[i].length () > 0) {
                    return vHelper[i];
                }
            }
        }
        return res;
    }
    
    // ------------------------------------------------NEW STATES
    UIStateBuilder m_uiStateBuilder;
    
    
    public void screenManagement_2Symbols () {
        // Letters need a case, so a case of none becomes lower. The mode and case stay set even if
        // Rebuild throws.
        m_uiStateBuilder.getUiState ().setMode (UIState.mode.letters);
        
        if (m_uiStateBuilder.getUiState ().getCase ().equals (UIState.l_case.none)) {
            m_uiStateBuilder.getUiState ().setCase (UIState.l_case.lower);
        }
        try {
            
            m_uiStateBuilder.Rebuild ();
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }
    
    public void screenManagement_2SpecialChars (int IPSSymbolsMode) {
        m_uiStateBuilder.getUiState ().setMode (UIState.mode.special1);
        m_uiStateBuilder.getUiState ().setCase (UIState.l_case.none);
        try {
            
            m_uiStateBuilder.Rebuild ();
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }
    
    public void screenManagement_2NumpadChars (int IPSSymbolsMode) {
        m_uiStateBuilder.getUiState ().setMode (UIState.mode.numpad1);
        m_uiStateBuilder.getUiState ().setCase (UIState.l_case.none);
        try {
            
            m_uiStateBuilder.Rebuild ();
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }
    
    // --------------------------------------------------
    
    Hashtable<WordProcessingResult.Command, Method> m_ExecCommandMap;
    Hashtable<String, Integer> m_TabulationCode;
    
    // getDeclaredMethod looks only at the runtime class's own methods, each taking a
    // WordProcessingResult. If one lookup throws, the entries already put stay in the map and the
    // later ones are skipped. The map must exist before this is called.
    void InitCommandProcessingMap () {
        try {
            m_ExecCommandMap.clear ();
            m_ExecCommandMap.put (WordProcessingResult.Command.ModeKeys, getClass ().getDeclaredMethod ("ExecModeKeys", WordProcessingResult.class));
            m_ExecCommandMap.put (WordProcessingResult.Command.DefaultMode, getClass ().getDeclaredMethod ("ExecDefaultMode", WordProcessingResult.class));
            m_ExecCommandMap.put (WordProcessingResult.Command.ManageEdit, getClass ().getDeclaredMethod ("ManageEdit", WordProcessingResult.class));
        } catch (Exception ex) {
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.exception", "141 Message = " + ex.getMessage ());
            }
        }
    }
    
    // maps text tokens to the key codes sent for them
    void InitTabulationCodes () {
        // "-d" and "\b" both send DEL.
        m_TabulationCode.clear ();
        m_TabulationCode.put ("\t", KeyEvent.KEYCODE_TAB);
        m_TabulationCode.put ("-d", KeyEvent.KEYCODE_DEL);
        m_TabulationCode.put ("\b", KeyEvent.KEYCODE_DEL);
        m_TabulationCode.put ("\n", KeyEvent.KEYCODE_ENTER);
        m_TabulationCode.put ("rg", KeyEvent.KEYCODE_DPAD_RIGHT);
        m_TabulationCode.put ("ft", KeyEvent.KEYCODE_DPAD_LEFT);
    }
    
    // For a bundle symbol "a" with details "accents" (any letter case) this gives "a/accents".
    // Without a bundle or with other details it returns null.
    String generateAccentID (WordProcessingResult.ViewCommandData data) {
        CoreFacade.SymbolBundle bundle = data.getSymbolBundle ();
        if (bundle != null && data.sIntentDetails.equalsIgnoreCase ("accents")) {
            return bundle.m_sSymbol + "/accents";
        }
        return null;
    }
    
    // This returns null when the pending bundle has no accents or when generating the bitmap
    // throws.
    Bitmap TryGenerateDynamicBmpFromWP (boolean bPendingFineSwipe) {
        Bitmap bitmap = null;
        CoreFacade.SymbolBundle bundle = m_RalveNex.m_ICoreGate.getPendingBundle ();
        if (bundle.m_accents.size () == 0) {
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.swipe", "bundle.m_accents.size() == null");
            }
        } else {
            try {
                if (DEBUG_PRINT.USE_LOG) {
                    CLog.d ("debug.swipe", "bundle.m_accents.size() is Ok");
                }
                bitmap = UrgentSharedData.sm_generateSectoredBmp.getBmp (bundle.m_sSymbol, bundle.m_iValue.intValue (), bundle.m_accents);
            } catch (Exception ex) {
                if (DEBUG_PRINT.USE_LOG) {
                    CLog.d ("debug.exception", "143 Message = " + ex.getMessage ());
                }
                if (DEBUG_PRINT.USE_LOG) {
                    CLog.d ("debug.swipe", "Exception.TryGenerateDynamicBmpFromWP->" + ex.getMessage ());
                }
            }
        }
        return bitmap;
    }
    
    // ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    boolean m_bInitialDsiplay = false;
    
    static boolean sm_bSingletonesOk = false;
    
    
    void UpdateDrawingRelatedState (MotionControlBase.MotionVector mv) {
    
    }
    
    static CoreAdapter m_RalveNex;
    PostCoreLoadPosponed m_posponedLoad = new PostCoreLoadPosponed ();
    
    TouchActionProcessor m_TouchActionProcessor = null;
    Boolean m_bDebug;
    AdditionalDataCameEvent m_onAdditionalDataCame;
    
    @Override
    public void onCreate () {
        if (DEBUG_PRINT.USE_LOG) {
            CLog.d ("override", " in onCreate ");
        }
        super.onCreate ();
        
        // ---------------- GENERIC
        m_TouchActionProcessor = new TouchActionProcessor ();
        GenericKeyHandler.sm_MainCallback = m_TouchActionProcessor;
        
        KeyHandlersMini.sm_InputFieldCallback = new InputFieldCallback ();
        KeyHandlersSpecial.sm_InputFieldCallback = new InputFieldCallback ();
        KeyHandlersMini.sm_InputFieldCallback = new InputFieldCallback ();
        
        
        KeyHandlersNumpad.sm_InputFieldCallback = new InputFieldCallback ();
        KeyHandlersEmoticons.sm_InputFieldCallback = new InputFieldCallback ();
        KeyHandlersBottomBar.sm_InputFieldCallback = new InputFieldCallback ();
        PrefsFragment.sm_MainCallback = m_TouchActionProcessor;
        LongPressView.sm_MainCallback = m_TouchActionProcessor;
        PreciseHalfKBView.sm_MainCallback = m_TouchActionProcessor;
        // -----------------------------------------------------------
        m_uiStateBuilder = SKApplication.getInstance ().getUIStateBuilder ();
        
        m_bInitialDsiplay = true;
        
        
        // The listener is stored as it is registered, so onDestroy can remove the same instance.
        SKApplication.getInstance ().registerEventListener ("EVENT_NET_KEY", INetKeysEvents.class, m_ExternalListener = new ExternalListener ());
        
        SKApplication.getInstance ().registerEventListener (IAdditionalDataArrived.EVENT_ADDITIONAL_DATA, IAdditionalDataArrived.class, m_onAdditionalDataCame);
        
        if (SKApplication.getInstance ().isBTEnabed ()) {
            BlueToothGate.getInstance ().init ();
        }
        m_posponedLoad = new PostCoreLoadPosponed ();
        
        SKApplication.WriteLog ("debug.im.threading", new String[] { " SERVICE THREAD " }, Thread.currentThread ().getId ());
        // The steps in this block run in order, and the first exception skips all the rest,
        // including InitControllerInstance and adaptState. The catch only logs.
        try {
            
            ThreadPooling.setup (2);
            DebugToast.setFilter (new String[] {
                    "commerce"// allowed tokens
            });
            ListenToSystemEvents ();
            m_manager = (WindowManager) getSystemService (Context.WINDOW_SERVICE);
            
            SharedPropertyPage.SetProperty (SharedPropertyPage.eProperties.Transparency, UrgentSharedData.sm_Transparency);
            
            
            // This reads the private DEBUG flag of InputMethodService by reflection.
            Field f = InputMethodService.class.getDeclaredField ("DEBUG");
            f.setAccessible (true);
            Object b = f.get (this);
            m_bDebug = (Boolean) b;
            
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.load", "------- onCreate @InitControllerInstance -------");
            }
            InitControllerInstance ("onCreate");
            
            adaptState (null, true);
            
        } catch (Exception ex) {
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.exception", "148 Message = " + ex.getMessage ());
            }
            
        }
        
        // This runs outside the try above, so the action button listener is replaced even when
        // initialisation failed.
        reflection_hackFieldSet (InputMethodService.class, this, "mActionClickListener", new onActionButtonClick ());
        
        try {
            isDebugMode = checkDebugMode ();
            isEvaluationVersion = checkEvaluationVersion ();
            
        } catch (Exception e) {
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.exception", "149 Message = " + e.getMessage ());
            }
            
        }
        
        ((SKApplication) getApplication ()).setController (this);
        
    }// onCreate()
    
    private boolean checkDebugMode () throws Exception {
        int eventType;
        String debuggable;
        boolean isDebugMode = false;
        
        // This reads the packaged manifest and stops at the first application tag. A missing
        // debuggable attribute yields false. It throws if the package context cannot be created,
        // and onCreate catches that.
        Context myContext = createPackageContext ("com.si.sk.ime.server", 0);
        XmlResourceParser parser = myContext.getAssets ().openXmlResourceParser ("AndroidManifest.xml");
        
        eventType = parser.getEventType ();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // The pattern has no regex metacharacters, so matches works as an equality
                    // test here.
                    if (parser.getName ().matches ("application")) {
                        for (int i = 0; i < parser.getAttributeCount (); i++) {
                            if (parser.getAttributeName (i).matches ("debuggable")) {
                                debuggable = parser.getAttributeValue (i);
                                isDebugMode = Boolean.parseBoolean (debuggable);
                                
                                return isDebugMode;
                            }
                        }
                        
                        return isDebugMode;
                    }
                    
                    break;
            }
            eventType = parser.nextToken ();
        }
        
        return isDebugMode;
    }
    
    
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        super.onStartCommand (intent, flags, startId);
        // here we can control behaviour of task killing;
        return Service.START_STICKY;
    }
    
    
    static InputMethodEnvelop sm_InputMethodInterface = null;
    ScreenObserver m_ScreenObserver;
    
    @Override
    public void onDestroy () {
        
        // Listeners are removed first so that no events arrive while the session is torn down.
        SKApplication.getInstance ().removeEventListener (m_ExternalListener);
        SKApplication.getInstance ().removeEventListener (m_onAdditionalDataCame);
        
        
        CloseUISession ();
        
        ConfigModel.revokeTempObject (this);
        
        Log.d ("debug.state", "onDestroy()>>>>>>");
        try {
            
            // The core is shut down only if it was initialised, and any exception from it is
            // ignored.
            if (m_RalveNex.IsInitialized () == true) {
                m_RalveNex.m_ICoreGate.ShutDown ();
            }
        } catch (Exception e) {
        }
        // This static flag outlives the instance, so it is cleared here.
        sm_bSingletonesOk = false;
        
        // This requires m_ScreenObserver to be registered. unregisterReceiver throws otherwise,
        // and the unguarded call would then skip the remaining teardown.
        unregisterReceiver (m_ScreenObserver);
        try {
            UrgentSharedData.WORKFLOW.populateWorkingFlag ("WORKFLOW.AWAY");
        } catch (Exception eeee) {}
        
        try {
            TerminateSession ();
        } catch (Exception ee) {
            if (DEBUG_PRINT.USE_LOG) {
                CLog.d ("debug.exception", "145 Message = " + ee.getMessage ());
            }
            
        }
        
        // The superclass teardown runs last, after the core and session have been closed.
        super.onDestroy ();
    }
    
    
    
}
