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
import utils.reflected.IStateDescription;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.resources.roleInView;
import AndroidBridge.utils.load_persist.pref.AppContextHolder;
import AndroidBridge.utils.load_persist.pref.LoadPersist;
import RalveNex.com.ICoreLoader;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Window;
import com.si.sk.ime.server.wizard.WizardLanguagesActivity;
import com.sk.ime.wearable.R;
import java.io.IOException;
import java.util.ArrayList;
import utils.reflected.InjectService;
import utils.reflected.SharedProperty;
import utils.reflected.inject_auto;
import utils.resources.Reflection;
import RalveNex.com.Language;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import AndroidBridge.utils.ExceptionTracer;
import CyleVel.com.ExtendedWordSearchInfo;
import CyleVel.com.interactions.Point2D;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;
import java.util.HashMap;
import java.util.LinkedList;
import services.com.emmiters.text_transmission.ICustomTextTransmitter;
import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;
import utils.reflected.IDynamicProperty;
import utils.reflected.InjectWorker;
import utils.reflected.ReflectedClass;
import utils.reflected.propertyRef;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import com.si.sk.ime.server.additional.SKScrollView;
import com.si.sk.ime.server.settings.IChangeSettingStateCallback;
import com.si.sk.ime.server.states.UIState.docking;
import com.si.sk.ime.server.states.UIState.l_case;
import com.si.sk.ime.server.states.UIState.mode;
import com.si.sk.ime.server.states.UIState.size;
import com.si.sk.ime.server.states.UIState.split;
import com.si.sk.ime.server.states.UIState.tallness;
import com.si.sk.ime.server.states.UIState.visibility;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ScrollView;
import android.graphics.BitmapFactory;
import java.util.Arrays;
import android.content.res.Configuration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.PopupWindow;
import android.inputmethodservice.AbstractInputMethodService;
import android.view.inputmethod.InputMethodManager;
import InputMethod.api.thirdparty.ipc.ServiceCommunication;
import InputMethod.api.thirdparty.ipc.inputConnection.stub.Utilities;
import android.os.Bundle;
import InputMethod.api.thirdparty.ipc.ExpectedServices;
import android.content.IntentFilter;
import com.si.sk.ime.server.keyhandlers.KeyHandlers;
import com.si.sk.ime.server.settings.SetPreferenceActivity;
import com.si.sk.ime.server.states.ISkViewEventHandler;
import java.util.Collection;
import services.com.emmiters.motion.IMotionEmitter;
import utils.reflected.Called;
import android.content.ComponentCallbacks;
import utils.reflected.HandlesResult;
import utils.reflected.Synchronized;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;
import com.si.sk.ime.server.keyhandlers.ISoftKeyEvent;
import utils.reflected.IUnknown;
import utils.reflected.ModelEventListener;
import java.util.Set;
import com.si.sk.ime.server.additional.RemoteTextReplicatorView;
import android.inputmethodservice.KeyboardView;
import java.util.Timer;
import java.util.TimerTask;
import android.content.BroadcastReceiver;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputMethodSession;
import org.json.JSONObject;
import android.os.ResultReceiver;
import android.view.inputmethod.InputBinding;
import TelvaVel.connector.com.ISettingsCommand;
import android.net.Uri;
import RalveNex.com.XMLMessage;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import java.util.Enumeration;
import java.util.Locale;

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
	
	////////////////////////////////////////////////////////////////////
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
    
    Hashtable<WordProcessingResult.Command, Method> m_ExecCommandMap = new Hashtable<WordProcessingResult.Command, Method> ();
    Hashtable<String, Integer> m_TabulationCode = new Hashtable<String, Integer> ();
    
    // getDeclaredMethod looks only at the runtime class's own methods, each taking a
    // WordProcessingResult. If one lookup throws, the entries already put stay in the map and the
    // later ones are skipped.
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

	/**
	 * Static, so it is shared by all instances of the service. Once it is true,
	 * InitSingletoneClerks is not called again.
	 */
	static boolean sm_bSingletonesOk = false;
    
    
    void UpdateDrawingRelatedState (MotionControlBase.MotionVector mv) {
    
    }
	

	/**
	 * Static, so every instance of this service shares one core adapter.
	 */
	static CoreAdapter m_RalveNex;
    PostCoreLoadPosponed m_posponedLoad = new PostCoreLoadPosponed ();
    
    TouchActionProcessor m_TouchActionProcessor = null;
    Boolean m_bDebug;
    AdditionalDataCameEvent m_onAdditionalDataCame = new AdditionalDataCameEvent ();
    
    @Override
    public void onCreate () {
        if (DEBUG_PRINT.USE_LOG) {
            CLog.d ("override", " in onCreate ");
        }
        super.onCreate ();
        // The service joins the model as Android creates it; onDestroy revokes it.
        try {
            ConfigModel.manageTempSingletonObject (this);
        } catch (Exception e) {
            e.printStackTrace ();
        }
        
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
    ScreenObserver m_ScreenObserver = new ScreenObserver ();
    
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
        UrgentSharedData.BROADCAST.Disconnect();
        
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


	ViewGroup m_root;

	@InjectService
	ICoreLoader m_ICoreLoader;

	/**
	 * The model's state, which ConfigModel hands to its controller.
	 */
	IStateDescription m_IModelState;

	PopupAsync m_PopupSync;

	TriggeredTasks m_TriggeredTasks = new TriggeredTasks();

	TriggerDrivenJobs m_TriggeredJobs = new TriggerDrivenJobs();

	@SharedProperty(sharingID = "config.properties.screen_manager.wndIME")
	Window Parent;
	
	
	/**
	 * runtime screen manager
	 */
	@inject_auto
	SkScreenManager m_ScreenManager = null;

	long m_lLastEntry;

	boolean m_bLoadMessageFromQ;

	boolean sm_bInit;

	@Override
	public void onBindInput() {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("override", " in onBindInput ");
		super.onBindInput();
	}

	class PopupAsync {
		/**
		 * The Handler binds to the looper of the thread that constructs PopupAsync.
		 */
		Handler m_Handler = new Handler();
		int m_Attempts = 0;
		int m_iOperation = 0;
		boolean m_bDlgShown = false;
		ArrayList<Runnable> mQ = new ArrayList<Runnable>();

		/**
		 * Unlike FunctionalReset, this also clears m_bDlgShown.
		 */
		void SessionReset() {
			FunctionalReset();
			m_bDlgShown = false;
			mQ.clear();
		};

		void FunctionalReset() {
			m_Attempts = 0;
			m_iOperation = 0;
			mQ.clear();
		}
	}

	/**
	 * Determines whether this is an evaluation version by checking whether the
	 * manifest's versionName contains an "e".
	 * 
	 * @return true if the version name marks an evaluation version
	 * @throws Exception
	 */
	private boolean checkEvaluationVersion() throws Exception {
		boolean bRet = false;
		Context cntx = createPackageContext("com.si.sk.ime.server", 0);
		AssetManager assets = cntx.getAssets();
		int eventType;
		XmlResourceParser xml;
		String ss;
		xml = assets.openXmlResourceParser("AndroidManifest.xml");
		eventType = xml.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_TAG:
				ss = xml.getName();
				// matches() needs the whole string to match, so for these plain literals it acts
				// as an equality test.
				if (ss.matches("manifest"))
				{
					for (int j = 0; j < xml.getAttributeCount(); j++) {
						ss = xml.getAttributeName(j);
						if (ss.matches("versionName")) {
							ss = xml.getAttributeValue(j);
							// Any lowercase "e" anywhere in versionName counts, so "1.2e" and
							// "beta" both give true.
							return ss.contains("e");
						}
					}
					// The method returns at the first manifest tag; if that tag has no versionName
					// the result is false.
					return bRet;
				}
				break;
			default:
				break;
			}

			eventType = xml.nextToken();

		}
		return bRet;
	}

	void InitControllerInstance(String sCause) {
		try {
			long time = System.currentTimeMillis();
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.popups", " InitControllerInstance from " + sCause);
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.load", "------- InitControllerInstance from [" + sCause + "]");
			InitControllerInstance_Int();
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing", "TIMING InitControllerInstance_int() takes " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();

			SharedPropertyPage.SetProperty(SharedPropertyPage.eProperties.ScreenControl, this);

			SharedPropertyPage.setInit(false);

			// Skipped when InitControllerInstance_Int returned early or failed. The two property
			// updates above still run in that case.
			if (sm_bInit) {

				m_RalveNex.setViewControllerCallback(this);

				if (UrgentSharedData.sm_StateDescription.m_bSubscribeNeeded) {
					m_TriggeredJobs.handle(this, "purchase_job_check");
				}

				m_TriggeredTasks.getTaskBundle("GLASS_CREATED");
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.load", "------- INSPECT CORE LOADER");
				InspectCoreLoad();

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("commerce", " checkWorkTime @@@@ .... ");
				checkWorkTime();
			}

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing", "TIMING REST OF INIT CONTROLLER INSTANCE TAKES takes " + (System.currentTimeMillis() - time));

		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.exception", "150 Message = " + e.getMessage());
		}
	}

	void DiscoverDedicatedDirectories(String sKind) throws IOException {

		AppContextHolder.get().DiscoverContentDirectories();
	}

	public static int getConfigInteger(String valueName, String languagePrefix) {
		String idStr;
		String valStr;
		int res = 0;
		try {
			// Prefix "EN" and name "rows" give the id "en_rows".
			idStr = languagePrefix.toLowerCase() + "_" + valueName;
			valStr = Reflection.getInstance().getResourceString(idStr);
			res = Integer.parseInt(valStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	private void ResolveStartInputMode() {

		// Precise is the default; only the check below can turn it off.
		UrgentSharedData.sm_StateDescription.m_bDefaulltPrecise = true;

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.force",
					CoreFacade.DEBUG_PRINT.Format("=== inside.ResolveStartInputMode.StartMode =[%s]",
							String.valueOf(UrgentSharedData.sm_StateDescription.m_bDefaulltPrecise)));

		if (UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage != null) {

			// The language's start_mode applies only while GetManuallySetState() is negative.
			if (UrgentSharedData.sm_StateDescription.GetManuallySetState() < 0) {
				if (UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.getDetails() != null) {
					String startMode = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.getDetails().m_Specs
							.get("start_mode");

					if (startMode != null) {
						// Newlines become spaces and are then trimmed, so "\nambig\n" still
						// matches.
						startMode = startMode.replace('\n', ' ');
						startMode = startMode.trim();
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d("debug.force",
									CoreFacade.DEBUG_PRINT.Format("startMode=[%s]",
											String.valueOf(startMode)));

						if (startMode.equalsIgnoreCase("ambig"))
							UrgentSharedData.sm_StateDescription.m_bDefaulltPrecise = false;
					}
				}
			}
		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.force",
					CoreFacade.DEBUG_PRINT.Format("===== exit.ResolveStartInputMode.StartMode =[%s]",
							String.valueOf(UrgentSharedData.sm_StateDescription.m_bDefaulltPrecise)));

	}

	void InitControllerInstance_Int() {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.load", "InitControllerInst...");

		// sm_bInit is per instance and set only as the last step below, so a run that failed
		// partway is retried in full on the next call.
		if (sm_bInit)
			return;

		long lTime = System.currentTimeMillis();

		DebugToast.doLong("Init controller instance begin");

		// Short-circuit: InitSingletoneClerks runs only while the static flag is false, and its
		// result is stored there, so later instances skip it. On false the whole block is skipped,
		// sm_bInit stays false and the next call tries again.
		if (sm_bSingletonesOk || (sm_bSingletonesOk = InitSingletoneClerks())) {

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing",
						CoreFacade.DEBUG_PRINT.Format("TIMING ======  ELLAPSED AFTER SINGLETOME %d", System.currentTimeMillis() - lTime));

			lTime = System.currentTimeMillis();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.load", "INIT CONTROLLER=>");

			UrgentSharedData.loadGeneralUserPreferences();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.popups", "InitControllerInst init=" + this);

			try {

				UrgentSharedData.GRANTS.Reset(false);

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.im.timing",
							CoreFacade.DEBUG_PRINT.Format("TIMING ======  ELLAPSED AFTER Connect Settings %d", System.currentTimeMillis() - lTime));

				lTime = System.currentTimeMillis();

				try {
					m_RalveNex = CoreAdapter.getInstance(this);
				} catch (Exception e) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.exception", "154 Message = " + e.getMessage());
				}

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.load", "initConnectViews() -- is done");

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.load", "UrgentSharedData.sm_DefaultDisplay.Init(this) -- is done");

				SharedPropertyPage.SetProperty(SharedPropertyPage.eProperties.context, this);

				m_PopupSync = new PopupAsync();

			} catch (Exception e) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "155 Message = " + e.getMessage());
				e.getMessage();
			}

			// walk up to the outermost window
			Window head = Parent;
			// Each step moves head to curr before asking head for its container, so the loop stops
			// with head on the window whose getContainer() returns null.
			for (Window curr = head; curr != null; curr = head.getContainer())
				head = curr;

			m_root = (ViewGroup) head.getDecorView();

			InitTabulationCodes();

			InitCommandProcessingMap();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing",
						CoreFacade.DEBUG_PRINT.Format("TIMING ======  ELLAPSED AFTER InitCommanProcessing %d", System.currentTimeMillis() - lTime));

			lTime = System.currentTimeMillis();

			try {
				UrgentSharedData.ResourceAccess.sm_IStreamProvider.searchLocallyFirst(true);
			} catch (Exception e) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "156 Message = " + e.getMessage());
			}

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing",
						CoreFacade.DEBUG_PRINT.Format("TIMING ======  ELLAPSED AFTER Virtual Controls Set %d", System.currentTimeMillis() - lTime));
			lTime = System.currentTimeMillis();

			UrgentSharedData.sm_StateDescription.sm_bLanguageSet = false;

			Boolean do_audio_feedback = (Boolean) SharedPropertyPage.GetProperty(SharedPropertyPage.eProperties.audio_feedback);
			// A missing property counts as enabled.
			if (do_audio_feedback == null || do_audio_feedback) {
				Speech.getInstance(this);
			}

			UrgentSharedData.sm_RingtoneManager = new RingtoneManager(this);

			UrgentSharedData.sm_NotificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing",
						CoreFacade.DEBUG_PRINT.Format("TIMING ======  ELLAPSED AFTER InitializeCustomized... %d", System.currentTimeMillis() - lTime));
			lTime = System.currentTimeMillis();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.grabbing", "set feed back");

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing",
						CoreFacade.DEBUG_PRINT.Format("TIMING ======  ELLAPSED AFTER createDecorativeBitmaps %d", System.currentTimeMillis() - lTime));
			lTime = System.currentTimeMillis();

			m_Clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

			UrgentSharedData.INTERNATIONALIZATION.InitialLoad();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.timing",
						CoreFacade.DEBUG_PRINT.Format("TIMING ======  ELLAPSED AFTER INTERNATIONALIZATION.LOAD %d", System.currentTimeMillis() - lTime));

			lTime = System.currentTimeMillis();

			// Errors from the collection or the 100 ms pause are only logged and do not stop init.
			try {
				System.gc();

				Thread.sleep(100);
			} catch (Exception tc) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "157 Message = " + tc.getMessage());
			}

			/* Advertiser */
			AdvertiserSk.getInstance().Initialize(this);

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.load", "InitControllerInst...-> UrgentSharedData.GRANTS.sm_oWebGrantsController.Init(this)");

			lTime = System.currentTimeMillis();

			DebugToast.doLong("  Init controller instance END");
			// Set last, so an exception escaping any step above leaves it false.
			sm_bInit = true;
		}

	}

	private boolean InitSingletoneClerks() {

		// Assigned before the flag check, so the window is captured even when the singletons
		// already exist.
		Parent = getWindow().getWindow();

		if (sm_bSingletonesOk) {
			return true;
		} else {
			m_ScreenManager.setIMEWindow(Parent, "InitSingletone...");

			SKApplication.WriteLog("debug.content", new String[] { "LOAD_LANUGUAGE_STATUS" }, UrgentSharedData.getContentLoadingStatus().getReadyStatus());

			UrgentSharedData.loadGeneralUserPreferences();

			UrgentSharedData.sm_Vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);

			UrgentSharedData.sm_AudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

			UrgentSharedData.LoadPersistContainerAccess.getContainer().Init(this);

			UrgentSharedData.ResourceAccess.InitResourceAcess(this);

			UrgentSharedData.WORKFLOW.populateWorkingFlag("WORKFLOW.LOADING");

			UrgentSharedData.PERSONALIZATION.Init();

			ThreadPooling.setup(2);

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("commerce", "InitSingletoneClerks->ThreadPooling Init Done");

			UrgentSharedData.GRANTS.sm_oWebGrantsController.CollectCommerceInformation(this);

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.debug.personal", "InitSingletoneClerks ->createSignal");

			m_ICoreLoader.isReady();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.debug.personal", "InitSingletoneClerks ->createSignal=ok");

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.debug.personal", "InitSingletoneClerks ->InitResource");

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.debug.personal", "InitSingletoneClerks ->INTERNATIONALIZATION->Init");

			UrgentSharedData.INTERNATIONALIZATION.Init();

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.init", "UrgentSharedData.INTERNATIONALIZATION.Init() -- is done");

			try {

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.init", "Discovering directories .....");

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.init", "Current Language =" + UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage);

				if (UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage == null) {

					DiscoverDedicatedDirectories("content");

					if (UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage == null) {
						if (CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d("debug.init", "DNo LAnguage");

						UrgentSharedData.sm_Environment.CustomToast(getString(R.string.no_language_available));

						// Returning false leaves sm_bSingletonesOk false, so the caller skips the
						// rest of init and a later call repeats discovery.
						return false;
					}

				}

			} catch (IOException e2) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "159 Message = " + e2.getMessage());
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.init", "Exception 2 " + e2.getStackTrace());

				// A failed discovery also aborts init without setting the static flag.
				return false;
			}

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.load", "DiscoverDedicatedDirectories('content') -- is done");

			try {
				// A failure leaves m_RalveNex at its previous static value, which may still be
				// null.
				m_RalveNex = CoreAdapter.getInstance(this);
			} catch (Exception e) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "160 Message = " + e.getMessage());
			}

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.load", "set coreloader");

			UrgentSharedData.MESSAGE_DISPATCH.Init();

			UrgentSharedData.sm_Fonts.Init(new String[] { "Arial", "Keyboard" });

			try {

				// True only while setListener runs. It is cleared below whether or not
				// registration throws.
				m_bLoadMessageFromQ = true;
				UrgentSharedData.GateBroadcastAcceptor.getInstance().setListener(this);

			} catch (Exception e) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "161 Message = " + e.getMessage());

			}
			m_bLoadMessageFromQ = false;
			// the plug-in bus: its broadcast listening point hands the gate its broadcasts
			UrgentSharedData.BROADCAST.Connect(this);

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.show", "Init Singletone clerks =true)");

			UrgentSharedData.WORKFLOW.populateWorkingFlag("WORKFLOW.ALERT");
		}

		RemoteTextConnector.getInstance().subscribeRemoteTetxCallback(new RemoteTextCallback());

		sm_bSingletonesOk = true;

		return true;
	}

	private void redirectToInstallationActivity() {
		// Ignores calls within 2000 ms of the last redirect; a redirect at 10000 ms blocks calls
		// until after 12000 ms. m_lLastEntry starts at 0, so the first call always passes.
		if (System.currentTimeMillis() - m_lLastEntry > 2000) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.init", "Redirect");

			LoadPersist.ILoadPersitsUtilities iLoadable = UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase();
			// "?" is returned when no status is stored, which leads to the no-content extra below.
			String status = iLoadable.getString(UrgentSharedData.INTERNATIONALIZATION.class, "lnstall.status", "?");

			Class<?> cActivity = WizardLanguagesActivity.class;

			Intent intent = new Intent(this, cActivity);
			if (status.equalsIgnoreCase("lnstall.status.failed"))
				intent.putExtra("from", "INSTALL_STATUS_FAILED");
			else
				intent.putExtra("from", "ime.status.no_content");
			// Required because the activity is started from a service, not from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			m_lLastEntry = System.currentTimeMillis();
			UrgentSharedData.WORKFLOW.populateWorkingFlag("WORKFLOW.AWAY");
		}
	}
	static EventSink sm_OutSink;
	
	////////////////////////////////////////////////////////////////////
	byte[] m_LastCapitalMask;

	////////////////////////////////////////////////////////////////////
	View.OnTouchListener m_LongPressListener;
	
	public enum ViewMode {
		Ambigues,
		Precise,
		Symbols
	}

	////////////////////////////////////////////////////////////////////
	boolean MoreOptionsIsShowing = false;
	View.OnClickListener m_SizesMenuListener = new SizesMenuListener();
	String m_sException=null;

	////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////
	/// Basics
	///////////////////////////////////////////////////////////

	@SuppressLint("NewApi")
	private void InitConnectUIUnits() {
		try {
			
		// A new sink is created on every call, replacing the static one shared by all instances.
		sm_OutSink = new EventSink();

		if (CoreFacade.DEBUG_PRINT.USE_LOG) 
			CLog.d("debug.im.show", "initConnectViews");

		///////////////////////////////////////////
		//////////// EXTERNAL VIEWS ///////////////
		///////////////////////////////////////////

		initViewsCollection();
		UrgentSharedData.sm_ViewCollection.m_MainView.Subscribe(sm_OutSink);
		UrgentSharedData.sm_ViewCollection.m_MainView.subscribe(m_ScreenManager.getMainWindowLayoutChangeListener());
				
		UrgentSharedData.KeyColors.getKeyColor();
		
		UrgentSharedData.sm_ViewCollection.m_MainView.setBackgroundDrawable(new ColorDrawable(0xFF00FF00));

		} catch (Exception ex) {
			 if (CoreFacade.DEBUG_PRINT.USE_LOG) 
				 CLog.d("debug.exception", "162 Message = "+ex.getMessage());
			 m_sException = ex.getMessage();
			 if (CoreFacade.DEBUG_PRINT.USE_LOG) 
				 CLog.d("debug.load", "!!!InitConectionViews->Exception "+ex.getMessage());
		}
		
	}

	private void initViewsCollection(){
		
		if (CoreFacade.DEBUG_PRINT.USE_LOG) 
			CLog.d("debug.im.show", "[-] initViewsCollection()");
		
		UrgentSharedData.sm_ViewCollection = new UrgentSharedData.CViewCollection();
		UrgentSharedData.sm_ViewCollection.m_RootView		= null;

		// m_inflatter must be set here, before the progress, settings and invisible-space layouts
		// below use it.
		UrgentSharedData.sm_ViewCollection.m_inflatter = (LayoutInflater)getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		UrgentSharedData.sm_ViewCollection.m_MainView = (MainView) getLayoutInflater().inflate(R.layout.main, null);
		
		GetSystemUITokens();
		// m_RootView was reset to null above, so a safe token is passed to the main view only when
		// GetSystemUITokens has assigned a root view.
		if (UrgentSharedData.sm_ViewCollection.m_RootView!=null)
			UrgentSharedData.sm_ViewCollection.m_MainView.setSafeToken(UrgentSharedData.sm_ViewCollection.m_RootView.getWindowToken());

		UrgentSharedData.sm_ViewCollection.m_ProgressPanel = (LinearLayout) UrgentSharedData.sm_ViewCollection.m_inflatter.inflate(R.layout.progress, null);
		UrgentSharedData.sm_ViewCollection.m_ProgressBar = (ProgressBar)UrgentSharedData.sm_ViewCollection.m_ProgressPanel.findViewById(R.id.progress_load);
		
		UrgentSharedData.sm_ViewCollection.m_SettingsLayout = (ViewGroup) UrgentSharedData.sm_ViewCollection.m_inflatter.inflate(R.layout.automation_settings, null);
		UrgentSharedData.sm_ViewCollection.m_InvisibleSpace = (ViewGroup) UrgentSharedData.sm_ViewCollection.m_inflatter.inflate(R.layout.invisible_space, null);
		
		UrgentSharedData.BottomBarHight = (int)this.getResources()
				.getDimension(R.dimen.bottom_bar_height);
		
		UrgentSharedData.sm_ViewCollection.m_langFlag = new ImageView(AppContextHolder.get());
		SetLangFlag();
				
				UrgentSharedData.sm_ViewCollection.InitExtractPopupViews();

		// Long-press view
		UrgentSharedData.sm_ViewCollection.m_LongPressView = new LongPressView(this, 1, false);
		// m_LongPressListener must already be assigned before this runs, or the long-press view
		// gets no listener.
		UrgentSharedData.sm_ViewCollection.m_LongPressView.setOnTouchListener(m_LongPressListener);
		
		UrgentSharedData.sm_ViewCollection.m_MainView.Subscribe(sm_OutSink);
		
		
	}

	void TextToClipboard(CharSequence cs)
	{
		m_Clipboard.setText(cs);
	}
	
	CharSequence textFromClipboard()
	{
		return m_Clipboard.getText();
	}

	void InitGMB()
	{
		UrgentSharedData.sm_gmb.m_bSevereCorrection = false;	
		UrgentSharedData.sm_gmb.m_bFinalizeOnSpace = true;		
		UrgentSharedData.sm_gmb.m_bAutoCompletion = false;	
		UrgentSharedData.sm_gmb.m_bImmediateCompletion = false;
		UrgentSharedData.sm_gmb.m_bMultLing = true;

		UrgentSharedData.sm_gmb.m_bNoAmbigiuousMispelling = true;
		// The chained assignment also sets m_bGridAddOngesture in the interpret settings to true.
		UrgentSharedData.sm_gmb.m_bPreciseAdd = UrgentSharedData.sm_InterpretSettings.m_bGridAddOngesture = true;
		UrgentSharedData.sm_gmb.m_bPreciseFlag = false; 
		UrgentSharedData.sm_gmb.m_bAmbiguoisWhenNoSymbol = false;
	}

	@Override
	public void InsertTabMark(WordProcessingResult r) {
	}

	static int[] WORD_FINALIZE_KEYS = {
			KeyEvent.KEYCODE_ENTER,
			KeyEvent.KEYCODE_DPAD_UP,
			KeyEvent.KEYCODE_DPAD_DOWN,
			KeyEvent.KEYCODE_CLEAR
	};

	// Only ENTER, DPAD_UP, DPAD_DOWN and CLEAR count as finalizing keys.
	static boolean IsWordFinalizingKey(int iCode){
		boolean bRC = false;
		
		for (int i = 0, iL=WORD_FINALIZE_KEYS.length; i < iL; i++){
			if (iCode == WORD_FINALIZE_KEYS[i]) {
				bRC = true;
				break;
			}
		}
		
		return bRC;
	}

	private void MakeKeyboardLightlyTransparent() {
		if (!UrgentSharedData.sm_Transparency.m_bIgnoreAll) {
			// Toggle base visibility and keep the flying transparency in step with it
			UrgentSharedData.sm_Transparency.m_bIsBaseVisible =
			UrgentSharedData.sm_Transparency.m_bTransparentFlying = !UrgentSharedData.sm_Transparency.m_bIsBaseVisible;
		}

		// Runs even when m_bIgnoreAll skipped the toggle, so the unchanged value is written again.
		// The key is spelled after m_bTransparentBase but stores m_bTransparentFlying. A failed
		// write is only logged.
		LoadPersist.ILoadPersitsUtilities database = UrgentSharedData.LoadPersistContainerAccess.getContainer()
				.getDatabase();
		try {
			database.setBool(AdaptingController.class, "UrgentSharedData.sm_Transparency.m_bTransparentBase",
					UrgentSharedData.sm_Transparency.m_bTransparentFlying);
		} catch (Exception e) {
			 if (CoreFacade.DEBUG_PRINT.USE_LOG) 
				 CLog.d("debug.exception", "171 Message = "+e.getMessage());
		}
	}

	// Sizing assumes the current language's id matches exactly one key (ignoring case); then the
	// loop adds iSize - 1 entries after the current one and fills the arrays exactly.
	private void SwitchLanguage() {
		UrgentSharedData.m_bLanguageSelection = true;

		int iSize = UrgentSharedData.INTERNATIONALIZATION.sm_Languages.size();
		String[] arrNames = new String[iSize];
		Bitmap[] arrBitmaps = new Bitmap[iSize];

		Iterator<Map.Entry<String, Language>> it = UrgentSharedData.INTERNATIONALIZATION.sm_Languages.entrySet()
				.iterator();

		// Current language goes first, the others follow
		int index = 0;
		arrNames[index] = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.getId();
		arrBitmaps[index] = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_bmpFlag;
		index++;

		while (it.hasNext()) {
			Map.Entry<String, Language> oEntryCurrent = it.next();
			if (!oEntryCurrent.getKey()
					.equalsIgnoreCase(UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.getId())) {
				arrNames[index] = oEntryCurrent.getKey();
				arrBitmaps[index] = oEntryCurrent.getValue().m_bmpFlag;
				index++;
			}
		}

		// Swap the current language with the next one
		if (arrNames[0].equalsIgnoreCase(UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.getId())
				&& arrNames.length > 1) {
			Bitmap bmp = arrBitmaps[0];
			arrNames[0] = arrNames[1];
			arrBitmaps[0] = arrBitmaps[1];
			arrNames[1] = new String(UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.getId());
			arrBitmaps[1] = bmp;
		}

		Language currentLanguage = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage;
	}

	@Override
	public void TabMark(WordProcessingResult r) {
	}

	@Override
	public void OnCommand(WordProcessingResult res) throws Exception {
		Object[] args = new Object[1];
		args[0] = (Object)res;
		// Commands with no entry in the map are ignored. A mapped method is called on this with
		// res as its only argument, so it must take exactly one WordProcessingResult. Exceptions
		// thrown inside it come back wrapped by Method.invoke and propagate.
		Method IMethod = m_ExecCommandMap.get(res.m_Cmd);
		if (IMethod != null)
			IMethod.invoke(this, args);
	}

	String ReplaceToCaps(String sWord) {
		if (sWord != null && sWord.length() != 0) {
			Character firstLetter = sWord.charAt(0);
			String nextLetters = sWord.length()>0 ? sWord.substring(1):"";
			 
			sWord = (firstLetter + nextLetters);
		}

		return sWord;		
	}

	// Each positive byte in the mask uppercases the letter at that position. Positions past the
	// mask, non-letters and a null mask leave the word as it is. Example: "hello" with mask
	// {1,0,1} gives "HeLlo". sWord must be non-null when a mask is set.
	String WordToCapitalMask(String sWord) {
			
		if (m_LastCapitalMask != null) {
			int iLen = sWord.length();
			
			char[] arr = sWord.toCharArray();
			
			for (int i=0; i<iLen; i++)
				if (i < m_LastCapitalMask.length && Character.isLetter( arr[i] ) &&
					m_LastCapitalMask[i] > 0)
					arr[i] = Character.toUpperCase(arr[i]);
			
			sWord = String.valueOf(arr);
		}

		return sWord;		
	}

	@Override
	public void OnEow(WordProcessingResult res) {

	}

	@Override
	public void OnResultIndexChanged(WordProcessingResult res) {
			try {
				ComposingText(res, "OnResultIndexChanged", true);
			} catch (CoreFacade.UnknownProcessingException e) {
				 if (CoreFacade.DEBUG_PRINT.USE_LOG) 
					 CLog.d("debug.exception", "174 Message = "+e.getMessage());
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.words", CoreFacade.DEBUG_PRINT.Format("Exception in OnResultIndexChanged->[%s]",
											e.getMessage()));
			}
	}
	
	void TerminateCandidates()
	{
		// The chained assignment clears all four flags before the views are redrawn.
		UrgentSharedData.sm_bWordCompletion	=
		UrgentSharedData.sm_bAutoCorrection =
		UrgentSharedData.m_bLanguageSelection = 
		UrgentSharedData.sm_bPrefixSelect = false;
		UrgentSharedData.sm_ViewCollection.setInvalidate();
	}

	@Override
	public void OnResultNewWord(WordProcessingResult res) {
			
		if ( ((res.m_iExtensionFlags & 1) > 0) && res.sWord != null) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			  CLog.d("debug.next", CoreFacade.DEBUG_PRINT.Format("No word, prev = %s role = %d", res.sWord, res.m_indexOfWP) );
			
			if (res.m_byValues==null) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)	
					CLog.d("debug.next", CoreFacade.DEBUG_PRINT.Format("(NB!)res.m_byValues is null") );
			}
			else 
				if (CoreFacade.DEBUG_PRINT.USE_LOG) 
					CLog.d("debug.next", CoreFacade.DEBUG_PRINT.Format("(Ok!)res.m_byValues.len is %d", res.m_byValues.length) );
		}

		try {
			ComposingText(res, "OnResultNewWord", true);
		} catch (CoreFacade.UnknownProcessingException e) {
			 if (CoreFacade.DEBUG_PRINT.USE_LOG) 
				 CLog.d("debug.exception", "175 Message = "+e.getMessage());
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.words", CoreFacade.DEBUG_PRINT.Format("Exception in OnResultNewWord->[%s]",
										e.getMessage()));
		}
		UrgentSharedData.sm_bWordCompletion = false;
		
		// This runs after ComposingText has already used res, so clearing the message and
		// candidates only affects later readers of res.
		if (UrgentSharedData.sm_EditInfo.m_Password.m_bPassword) {
			res.m_sMessage = null;
			res.m_arrCandidates = null;
		}
		
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.commit", CoreFacade.DEBUG_PRINT.Format(" +++++after composing new word shift %s", 
					Boolean.toString(UrgentSharedData.INTERFACES.m_IWPCB.get_Shift("OnResultNewWord"))));

	}

	void WrapChangeLayer(int layer, int iLockPrecise, String label) {
	}

	private void setPromt(String sPrompt, UrgentSharedData.TouchThread uiTouch,
			MotionControlBase.MotionVector m_Alert) {
		// Drawing state is updated before the prompt is set and locked, then the views are
		// redrawn.
		UpdateDrawingRelatedState(m_Alert);
		uiTouch.setPrompt(sPrompt, "setPromt");
		uiTouch.lockPrompt();
		UrgentSharedData.sm_ViewCollection.setInvalidate();
	}

	// Failures while building the options view or restoring the normal layout are ignored;
	// terminateWPSession between them is not guarded.
	void creaeteFullOptionsView() {
		try {
			m_ScreenManager.createFullOptionsView(
					m_SizesMenuListener);
		} catch (Exception e) {
		}
		terminateWPSession(false,true);

		try {
			backToNormalLayout(false);
		} catch (Exception e) {
		}
	}

	private void showSetingsAndMore() throws Exception {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("shimi14","in showSetingsAndMore MoreOptionsIsShowing = "+MoreOptionsIsShowing);
		
		creaeteFullOptionsView();
		DismissWordsRendering("sett&more");

	}
	
	private void showFeatureMenu() throws Exception {
		CreateFeatureMenu();
	}

	private String ChangeCaseForPrompt(String sPrompt) {
		boolean isUpper = m_RalveNex.m_IWPCB.isCapitalCase();
		// toUpperCase and toLowerCase without a Locale use the device default, which the
		// class-level DefaultLocale suppression allows.
		return isUpper ? sPrompt.toUpperCase() : sPrompt.toLowerCase();
	}

	private void ControlKeyboarsState() {
	}

	private void ControlSwitchIcon() {

		ViewMode mode = ViewMode.Precise;

		// The mode buttons are updated only while no temporary layer change is active.
		if (!UrgentSharedData.sm_StateDescription.isTempLayerChange()) {
			int iLayer = m_RalveNex.m_ICoreGate.getLayer();
			switch (iLayer) {
			case 1:
				mode = ViewMode.Precise;
				break;
			case 0:
				mode = UrgentSharedData.sm_StateDescription
						.getPrecise() ? ViewMode.Symbols
						: ViewMode.Precise;
				break;
			default:
				break;
			}

			ControlImageOnModeButtons();
		}

	}

	void EraseSymbols(InputConnection ic, int number) {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.buffer", CoreFacade.DEBUG_PRINT.Format("Erase->[%d]", number));

		// Sends number DEL key presses through the connection.
		SpawnKeys(ic, KeyEvent.KEYCODE_DEL, number);

	}
		
		
void ShiftRight(InputConnection ic, int number) {
		
		SpawnKeys(ic, KeyEvent.KEYCODE_DPAD_RIGHT, number);
		
	}

	// Each repetition sends a DOWN event followed by an UP event for the key. A number of 0 or
	// less sends nothing. An interrupt during the sleep is only logged.
	void SpawnKeys(InputConnection ic, int keyCode, int number) {
		for (int i = 0; i < number; i++) {
			ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
		try {
			Thread.sleep(0);
		} catch (InterruptedException e) {
			 if (CoreFacade.DEBUG_PRINT.USE_LOG) 
				 CLog.d("debug.exception", "193 Message = "+e.getMessage());
		}

	}

	void Say(String sValue) {
		Speech t1 = Speech.getInstance(null);
		t1.say(sValue);

	}

	// Role 1 asks the core for the precise bound, role 2 for the ambiguous bound, and any other
	// role gets 3.
	int GetAssistanceBound(int iRole) {

		int iResult = 3;

		if (iRole == 1)
			iResult = UrgentSharedData.INTERFACES.m_ICoreGate
					.GetAdvisePrecise();

		else if (iRole == 2)
			iResult = UrgentSharedData.INTERFACES.m_ICoreGate
					.GetAdviseAmbigues();

		return iResult;

	}

	// Returns null, never a zero-length array, for a null or empty list.
	private String[] ComposeCandidatesArray(ArrayList<String> listCandidates) {
		String[] arrCandidates = null;

		if (listCandidates != null && listCandidates.size() != 0) {

			arrCandidates = new String[listCandidates.size()];

			for (int i = 0; i < listCandidates.size(); i++) {
				arrCandidates[i] = listCandidates.get(i);
			}

		}

		return arrCandidates;
	}

	void SetCorrectionMode(int role, boolean bFlag) {
		if (bFlag) {
			// The letters layer is forced to 1 only in the default workflow; the precise lock is
			// applied in any case.
			if (UrgentSharedData.sm_StateDescription
					.isDefaultWorkflowType())
				UrgentSharedData.sm_StateDescription.m_iLettersLayer = 1;

			
			UrgentSharedData.sm_StateDescription.setPreciseLock(true, null);

			try {
				m_RalveNex.m_IWPCB
						.setExplictCorrection(role, bFlag);
			} catch (Exception e) {
				 if (CoreFacade.DEBUG_PRINT.USE_LOG) 
					 CLog.d("debug.exception", "196 Message = "+e.getMessage());
			}

		} else {
			// When turning off, correction is first cleared with role -1 and then set for the
			// given role. Only UnknownProcessingException is caught on the first call; any other
			// exception propagates.
			UrgentSharedData.sm_StateDescription.m_iLettersLayer = 0;

			UrgentSharedData.ResetCorrectionMode();

			
			try {
				m_RalveNex.m_IWPCB.setExplictCorrection(-1, bFlag);
			} catch (CoreFacade.UnknownProcessingException e) {
				 if (CoreFacade.DEBUG_PRINT.USE_LOG) 
					 CLog.d("debug.exception", "197 Message = "+e.getMessage());
			}

			try {
				m_RalveNex.m_IWPCB
						.setExplictCorrection(role, bFlag);
			} catch (Exception e) {
				 if (CoreFacade.DEBUG_PRINT.USE_LOG) 
					 CLog.d("debug.exception", "198 Message = "+e.getMessage());
			}
		}
	}
	
	// Empty strings are skipped, and copying stops once candidatesSize non-empty words are kept.
	// Example: ["a","","b","c"] with size 2 gives ["a","b"]. If candidatesSize is 0 or less, all
	// non-empty words are kept. Null elements are not allowed.
	String[] ComposeCandidatesListFromHistory(List<String> listAllCandidates,
			int candidatesSize) {
		String[] arrCandidates = null;

		if (listAllCandidates != null && listAllCandidates.size() != 0) {

			ArrayList<String> listCandidates = new ArrayList<String>();

			for (int i = 0; i < listAllCandidates.size(); i++) {
				String word = listAllCandidates.get(i);

				if (word.length() > 0) {
					listCandidates.add(word);
				}

				if (listCandidates.size() == candidatesSize) {
					break;
				}
			}

			arrCandidates = ComposeCandidatesArray(listCandidates);
		}

		return arrCandidates;
	}

	@propertyRef(sharingID="MonekyWord.Display.LastAdded")
	IDynamicProperty m_ILastAddedChar;
	
	
	@CallRef(callID="Calls.ScreenManager.refershRemoteCursor")   
	IDynamicAction  m_IRemoteCursorRefresh;
	@InjectWorker(referenceID="workers.cancellable_runner_factory")
	ICancellableRunnerFactory m_cancellableRunnerFactory;
	
	public boolean fireKey(KeyEvent e)
	{
		return m_RalveNex.fireKey(e);
	}
	
	public boolean fireMotion(MotionControlBase.MotionVector e, Point2D relativeStart)
	{
		return m_RalveNex.fireMotion(e, relativeStart);
	}
	
	private boolean DEBUGP_NEXT_PREDICTION = false; 
	
	// word -> search info of the candidates offered for rendering
	HashMap<String,ExtendedWordSearchInfo>  m_mapSourceInfo4Rendering = new HashMap<String,ExtendedWordSearchInfo> ();
	
	/**
	 * True when every char is a digit (Character.isDigit, so non-ASCII digits too) or appears in
	 * arrAdditionalSymbols. An empty label gives true. Example: "12-3" with {'-'} gives true,
	 * "12a" gives false.
	 */
	boolean isLegalForNumberBased(String label, char[] arrAdditionalSymbols)
	{
		char[] chars = label.toCharArray();
		
		for (char s : chars)
		{				
			if (!Character.isDigit(s))
			{
					boolean bSmbOk = false;
					for ( char symbol : arrAdditionalSymbols)
					{
						if (symbol == s)
						{
							 bSmbOk = true;
							 break;
						}
					}
					if (!bSmbOk)
					{
						return false;
					}				
			}
		}
		return true;
	}	
	
	ICustomTextTransmitter m_IExternalTextTransmitter = null;


	WordListCandidatesForSelection m_selectCandidates = new WordListCandidatesForSelection(); 

	
	
	/**
	 * Component that handles visualization of the word stack.
	 * 
	 */
	WordsViewRenderer m_WordsRenderer;
	
	/**
	 * Exceptions are logged and swallowed, so a render failure never aborts composing. Cause 0
	 * here; next-word lists use cause 1.
	 */
	private void renderThisWord(List<String>  lst)
	{
		try {
			renderWordList(lst, 0);
		 } catch (Exception e) {
		  if (CoreFacade.DEBUG_PRINT.USE_LOG)  CLog.d("debug.exception","204 Message = " +e.getMessage());
		  if (CoreFacade.DEBUG_PRINT.USE_LOG)  CLog.e("debug.words",CoreFacade.DEBUG_PRINT.Format("ComposingText.Exception->[%s]", e.getMessage()));
		 }
	}

	
	private boolean m_bPredictingNextWord;
	private boolean m_bPredictingNextWordForUndo;
	private boolean m_bNoIC_Compose;
	
	ArrayList<Runnable> m_onICComposingText;
	int m_lastCommitReason;
	
	/**
	 * Builds and renders the candidate list for the current word and sends the chosen word to the
	 * editor. Nothing past the renderer clear runs until the core loader is ready.
	 */
	void ComposingText(WordProcessingResult res, String sLabel, boolean bUpdateEditor) throws CoreFacade.UnknownProcessingException
	{ 
		
		if( !m_RalveNex.m_IWPCB.isEditingAWord())
		{	
			m_WordsRenderer.clear();
		}
	
		if (m_ICoreLoader.isReady()) {
			// A pending PostWordSelectedJob is cancelled so it does not run against the word now
			// being composed.
			ICancellableRun runner = m_cancellableRunnerFactory.getRunner(PostWordSelectedJob.class);
			if (runner != null)
			{
				runner.cancel();
			}
			
			DismissColorPickerView();		
	
			if(CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.v("debug.lsnap","************* in  ComposingText  2**********");

			String monkey = m_RalveNex.m_IWPCB.getMonkeyWord();
			int lenMonkey = monkey.length();
			
			// An empty word that is not a next-word prediction clears the editor's composing text
			// with "" and hides the list.
			if(lenMonkey == 0 && res.resCurrent != WordProcessingResult.Result.NextWordPrediction)
			{	
				sendWordToRemoteEditor(bUpdateEditor, "");
				DismissWordsRendering("ComposingText");		
				
			}
			else
			{
				RemoteTextConnector remoteText = RemoteTextConnector.getInstance();
				// Password and numeric fields get the raw word and finalize it; no candidate list
				// is built for them.
				if ((remoteText.isPasswordField() || remoteText.isNumeric()) && monkey != null && monkey.length() > 0)
		         {	 
					lenMonkey = monkey.length();
					String sW = monkey;
		
					RemoteTextConnector.getInstance().sendingWordToRemoteEditor(sW, true, "pass||num");					
					try
					{
						m_RalveNex.m_ICoreGate.FinalizeWP("wp");
					}
					catch(Exception e)
					{					
						e.printStackTrace();
					}
					
		         } // password or numeric field
				else
				{	
					if(CoreFacade.DEBUG_PRINT.USE_LOG) 
						CLog.v("debug.lsnap","************* in  ComposingText  3.5**********"); 
					
					String sWord = res.sWord;
		
					if(CoreFacade.DEBUG_PRINT.USE_LOG) 
						CLog.v("debug.lsnap","************* in  ComposingText  4**********");

					if(CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.v("debug.lsnap","************* in  ComposingText 4**********");

					List<ExtendedWordSearchInfo> list = UrgentSharedData.INTERFACES.m_IWPCB.getExtendedSearchInfo();

					// A lone artificially built entry counts as no suggestions: the list is
					// cleared and also takes the empty-list dismiss below.
					if(list.size() == 1 && list.get(0).getWhereFound() == ExtendedWordSearchInfo.ARTIFICIALLY_BUILT )
					{
						DismissWordsRendering("only artif");
						list.clear();
					}
					if(list.size() == 0)
					{
						DismissWordsRendering("empty list");
					}
					
					// numeric fields keep only the suggestions without letters
					if(remoteText.isNumeric() )
					{
						// Matches are gathered first and removed afterwards, because removing from
						// list inside this for-each would throw ConcurrentModificationException.
						LinkedList<ExtendedWordSearchInfo> containLetters =  new LinkedList<ExtendedWordSearchInfo>(); 
						for (ExtendedWordSearchInfo si: list)
						{
							String s = si.getWord();
							char [] chars = s.toCharArray();
							for(char c:chars)
							{
								if(Character.isLetter(c))
								{
									containLetters.add(si);
									break;
								}
							}
						}
							list.removeAll(containLetters);
					}			
				
					m_mapSourceInfo4Rendering.clear();
					try {
						Object o = m_ILastAddedChar.get();
						// A null or non-Character value throws here; the catch logs it and the
						// import is skipped for this call.
						char cLastAdded = (Character)o;
						m_selectCandidates.importSortedCandidatesList(list, monkey,  m_mapSourceInfo4Rendering, cLastAdded);
					} catch (Exception e) {				
						ExceptionTracer.dumpExceptionReport(e, "importSortedCandidatesList:\t");
						e.printStackTrace();
					} 
		
			
					List<String> listSelectedWords   = m_selectCandidates.getExportList();
					try {
						// Reset after use so the next call does not see the same last-added char
						// again.
						m_ILastAddedChar.set('\0');
					} catch (ReflectedClass.CallExceptionWrapper e1) {				
						e1.printStackTrace();
					} 
				
				
					if(CoreFacade.DEBUG_PRINT.USE_LOG) 
					{
						CLog.v("STATISTICS"," AFTER GAMES:LIST :" + listSelectedWords.toString());
					} 
					
					
				    String wordToTransfer = m_selectCandidates.getSelectedWord();
					// The list is shown only for non-password, non-autocomplete fields with a
					// non-empty word.
					if(!remoteText.isPasswordField() && res.sWord.length() > 0  && !remoteText.isAutocomplete())
					{
						m_ScreenManager.openDisplaySessionForView("word.list");
						m_ScreenManager.openDisplaySessionForView("words.grid");
						renderThisWord(listSelectedWords);
					}
								
					// Next-word predictions only render candidates and never send text to the
					// editor.
					if(! res.resCurrent.equals(WordProcessingResult.Result.NextWordPrediction))
					{	
						if(CoreFacade.DEBUG_PRINT.USE_LOG)
						{
							CLog.d("shimi12", " in ComposingText  m_lastCommitReason = " + m_lastCommitReason + " sWord = " + sWord);
						} 
						if(CoreFacade.DEBUG_PRINT.USE_LOG)
						{
							CLog.d("shimi12", " in ComposingText  m_lastCommitReason = " + m_lastCommitReason + " sWord.length() " + sWord.length());
						} 
						// checkForAutoAdd resets m_lastCommitReason, so after one call this branch
						// is skipped until a new reason is set.
						if(m_lastCommitReason != -1)
						{
							checkForAutoAdd(res);
						}

						if(CoreFacade.DEBUG_PRINT.USE_LOG)
							CLog.d("GRABBING", CoreFacade.DEBUG_PRINT.Format("before IC_COMPOSING_TEXT external transmnitter %s ", String.valueOf(m_IExternalTextTransmitter)));
					
						sendWordToRemoteEditor(bUpdateEditor, wordToTransfer);
						
						if (wordToTransfer.length() == 1) {
						  // Runs only when the word sent is a single char.
						  m_ScreenManager.invalidateKey(6);
						}
						
						if(CoreFacade.DEBUG_PRINT.USE_LOG) 
							CLog.v("debug.lsnap","*************after ic_composing**********");	
					}
				} // else - not a password or numeric field
			}
		}
		
	}


	private void checkForAutoAdd(WordProcessingResult res) {
			// A space is auto-added only for a non-empty word with commit reason 2.
			if(res.sWord.length() > 0 && m_lastCommitReason == 2)
			{	
				if(!(m_bPredictingNextWordForUndo  && m_bPredictingNextWord ))
				{  	res.sWord.charAt(0);
					boolean bNotAddSpace = false;
				 	boolean isInMiddle = false;
				 	boolean IsSymInLeft = false;
					boolean IsBlankInLeftAndNotInR = false; 
			    	char letterB =0, letterA =0;
					try 
					{
						 // 2 chars to know whether a blank or a symbol
						 // stands to the left of the cursor
						CharSequence textB = getCurrentInputConnection().getTextBeforeCursor(2, 0);
						 if( textB.length() > 0)
							      letterB =  textB.charAt(textB.length()-1);
						 CharSequence textA = getCurrentInputConnection().getTextAfterCursor(1, 0);
						 if( textA.length() > 0)
				     		  letterA =  textA.charAt(0);									 
						 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("shimi14","in leterB =  " +  letterB + " leterA = " + letterA);
						 // With no text before the cursor letterB stays 0, none of the rules below
						 // run, and the space is added.
						 if(letterB != 0)
						 {
							 // Any non-letter on the left, including whitespace and digits, sets
							 // this flag, so a blank on the left alone already suppresses the
							 // space.
							 if(!Character.isLetter(letterB)) IsSymInLeft = true;
							 if(letterA != 0)
							 {
								 if( Character.isWhitespace(letterB) == false && Character.isWhitespace(letterA)  == false)
									 isInMiddle = true;
								 if( Character.isWhitespace(letterB) && Character.isWhitespace(letterA)  == false)
									 IsBlankInLeftAndNotInR = true;
							 }
							 boolean isSymbolsModeKeyboardLayout = !(this.m_uiStateBuilder.getUiState().getMode().equals(UIState.mode.letters));
					    	// Any one of these conditions suppresses the automatic space.
					    	if((isInMiddle || IsSymInLeft || IsBlankInLeftAndNotInR  || m_bPredictingNextWordForUndo   || RemoteTextConnector.getInstance().getLockComposingTextRequest()   || UrgentSharedData.isAutoSpace() ==  false  || isSymbolsModeKeyboardLayout))
					    	{												
								 bNotAddSpace = true;
					    	}					
						 }
					}
					catch(Exception  e)
					{  }
					if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("shimi14","in isInMiddle =  " + isInMiddle + " IsSymInLeft = " + IsSymInLeft + " IsBlankInLeftAndNotInR " + IsBlankInLeftAndNotInR 
							+  " m_bPredictingNextWordForUndo = " + m_bPredictingNextWordForUndo);
					if(!bNotAddSpace)
					{
					  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.words","in bAddSpace ");
					  try {
							// The external transmitter takes precedence; the input connection is
							// used only when m_bNoIC_Compose is false.
							if(m_IExternalTextTransmitter != null)
								m_IExternalTextTransmitter.Commit(" ");			
							else if(!m_bNoIC_Compose)
								getCurrentInputConnection().commitText(" ", 1);
	
						} catch (Exception e) {
						}							   
					}
				  }
				} // AUTO ADD
	
		// While predicting for undo, the commit reason is kept, so a later call can still
		// auto-add. Otherwise it resets to -1, so an auto-add happens at most once per commit.
		if ( ! m_bPredictingNextWordForUndo)
		{
			m_lastCommitReason = -1;
		}
	}


	private void sendWordToRemoteEditor(boolean bUpdateEditor,
			String wordToTransfer) {
		if(!RemoteTextConnector.getInstance().getLockComposingTextRequest() )
		{
			// Sends when input-connection composing is allowed or an external transmitter is set.
			if(!m_bNoIC_Compose || (m_IExternalTextTransmitter !=null))
			{
			 if(CoreFacade.DEBUG_PRINT.USE_LOG)
				 CLog.d("GRABBING", CoreFacade.DEBUG_PRINT.Format("IC_COMPOSING_TEXT  word %s    predicting next %s ", String.valueOf(wordToTransfer), String.valueOf(m_onICComposingText), String.valueOf(m_bPredictingNextWordForUndo)));
			 if(CoreFacade.DEBUG_PRINT.USE_LOG)
			   CLog.v("debug.lsnap","************* wird 4composing**********" + wordToTransfer); 		  
			
	        // While m_bPredictingNextWordForUndo is set, neither the jobs nor the editor update
	        // run.
	        if(wordToTransfer != null && ! m_bPredictingNextWordForUndo)
	        {			        	  
	     	 	try {	     	 	 				     	 	 	
		     	 	 if(CoreFacade.DEBUG_PRINT.USE_LOG)   CLog.d("GRAB_REMOVE_REG",CoreFacade.DEBUG_PRINT.Format("IC_COMPOSING_TEXT  removing composing region")  );
		     		 // The queued jobs run before the composing text is set; if one throws, it is
		     		 // logged and composing still goes ahead.
		     		 DoJobList(m_onICComposingText, "CompoingText");			         			
		     	     }
	     	 	catch(Exception  e)
	     	 	{
	     	 	 if(CoreFacade.DEBUG_PRINT.USE_LOG)   CLog.d("GRABBING",CoreFacade.DEBUG_PRINT.Format(" DoJobList->Exception %s      ", e.getMessage())  );
	     	 	}
	     	 			       
				// With bUpdateEditor false the jobs above still run; only the editor update and
				// Say are skipped.
				if(bUpdateEditor)
				{ 
					IC_ComposingText(wordToTransfer,"ComposingText");
					Say(wordToTransfer);
				}
	        }
			}
		}
	}
	
	private void renderWordList(List<String> list, int iCause) throws Exception
	{
		

		m_selectCandidates.getSelectedWord(); 
		
		// A null or empty list clears the renderer and shows nothing.
		if(list == null || list.size() == 0 )
		{
		 	 m_WordsRenderer.clear(); 			  						 
			return;
		}

		ViewGroup view = (ViewGroup) m_ScreenManager.displayView("word.list");
		int iSize = list.size();
		if (iSize > 20)
		{
			iSize = 20;
		}
		String[] words = new String[iSize];
		List<String> lstKinKat = list;
		String[] words1 = lstKinKat.toArray(words);

		if(m_WordsRenderer == null)
		{
			m_WordsRenderer = new WordsViewRenderer(view, this, new InputFieldCallback()); 

		}

		m_WordsRenderer.setCause(iCause);
		m_WordsRenderer.setWords(words1);
	}

	/**
	 * True when any char is '\0'; an empty word gives false.
	 */
	private static boolean WordContainsCorrectionSigns(String sWord)
	{
		boolean bFound = false;
		int len = sWord.length();
		for(int i = 0; i < len; ++i)
		{
			if(sWord.charAt(i) == '\0')
			{
				bFound = true;
				break;
			}
		}
	    return bFound;
	}
	
    private void PrintCandidates(String[] arrCandidates)
    {    	
    	if(arrCandidates != null && arrCandidates.length != 0)
    	{
    		for(int i = 0; i < arrCandidates.length; ++i)
    		{
    			if(arrCandidates[i] != null && CoreFacade.DEBUG_PRINT.USE_LOG)
    				CLog.d("debug.words",CoreFacade.DEBUG_PRINT.Format("[%d] -- [%s]", ((Integer)(i + 1)), arrCandidates[i]));
    		}
    	}
    	else
    	{    		
    		if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.words",CoreFacade.DEBUG_PRINT.Format("*** No candidates ***"));
    	}
    }       
         
    /**
     * Returns 0 when either argument is null or measuring throws; the width is truncated to int.
     */
    private static int GetWidth(TextView txt, String sWord)
    {
    	int width = 0;
    	if(txt != null && sWord != null)
    	{
        	try {
    	    	width = (int)txt.getPaint().measureText(sWord);    		
    		} catch (Exception e) {
    			if(CoreFacade.DEBUG_PRINT.USE_LOG)  CLog.d("debug.exception","205 Message = " +e.getMessage());
    			if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.words","GetWidth->Exception " + e.toString());
    		}
    	}
    	return width;
    }
      
    /**
     * Returns the index range inside the first "(" and the first ")", end exclusive, or null.
     * Example: "ab(cd)e" gives x=3, y=5.
     */
    private Point GetSelection(String sWord)
    {
    	Point selection = null;
    	if(sWord != null && sWord.length() != 0)
    	{
    		int left = sWord.indexOf("(");
    		if(left != -1)
    		{
    			int right = sWord.indexOf(")");
    			if(right != -1)
    			{
    				selection = new Point();
    				selection.x = left + 1;
    				selection.y = right;   			
    			}
    		}
    	}
    	return selection;
    }    
   
    /**
     * True only when every char is '\0'; an empty word gives false. Example: "\0\0" gives true,
     * "\0a" gives false.
     */
    private boolean IsFullMonkey(String monkey)
    {
        boolean bFullMonkey = false;
        if(monkey == "" || monkey.length() == 0)
        	return bFullMonkey;
        
        int count = 0;
        char chWild = '\0'; 
        for(int i = 0; i < monkey.length(); ++i)
        {           
            chWild = monkey.charAt(i);
            if(chWild == '\0')
            	++count;            
        }
            
        if(count == monkey.length())
        	bFullMonkey = true; 
        
        return bFullMonkey;        
    }
    
    
    /**
     * Converts size in the given TypedValue unit to whole pixels, truncated. Example: dip 10 at
     * density 2.0 gives 20. Returns 0 when there are no resources.
     */
    int GetPixels(int unit, float size){
    	int pixel=0;
    	Resources r = AppContextHolder.get().getResources();
    	if(r!=null){
    		DisplayMetrics metrics = r.getDisplayMetrics();
    		pixel=(int)TypedValue.applyDimension(unit, size, metrics);
    	}
    	return pixel;
    }
 
 
  @Override
  public void onResultNextWordPredicted(WordProcessingResult res)
  {
      ArrayList<ExtendedWordSearchInfo> options = m_RalveNex.m_IWPCB.getExtendedSearchInfo();
      List<String>   nextWordList = new LinkedList<String>();
      if(this.DEBUGP_NEXT_PREDICTION)   Log.d("debug.next_word", "NEXT WORD option size" + options.size());
      if(options.size() == 0)
      {
    	  return;
      }
	  m_ScreenManager.openDisplaySessionForView("word.list");
	  m_ScreenManager.openDisplaySessionForView("words.grid");      
      for(ExtendedWordSearchInfo info : options)
      { 
         String strWord = info.getWord();
    
         if(nextWordList.contains(strWord))
        	 continue;
         nextWordList.add(info.getWord());
         // The check runs after the add, so at most 11 distinct words are kept; duplicates are
         // skipped before counting.
         if(nextWordList.size() > 10)
         {
        	 break;
         }
		
      }	
      try {
		renderWordList(nextWordList, 1);
      } catch (Exception e) {			
		e.printStackTrace();
      }   
 }
  
	
  @Override
  public void OnResultWordFound(WordProcessingResult res) 
  {
	 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.workflow",CoreFacade.DEBUG_PRINT.Format("OnResultWordFound  role=%d", res.m_indexOfWP));
	 UrgentSharedData.sm_bWordCompletion = false;
	 try {
		ComposingText(res, "OnResultWordFound", true);
	} catch (CoreFacade.UnknownProcessingException e) {
		
		if(CoreFacade.DEBUG_PRINT.USE_LOG)  CLog.d("debug.exception","209 Message = " +e.getMessage());
	}
	try {
		// The cursor refresh runs even when ComposingText threw.
		m_IRemoteCursorRefresh.exec();
	} catch (ReflectedClass.CallExceptionWrapper e) {
		e.printStackTrace();
	}
	 
  }

  @Override
  public void OnRewind(WordProcessingResult res) throws CoreFacade.UnknownProcessingException 
  {
	  TerminateCandidates();
	  
	 RemoteTextConnector  remoteText = RemoteTextConnector.getInstance();
	 // In password fields a rewind only deletes one char and clears the list; nothing is
	 // recomposed.
	 if(remoteText.isPasswordField())
	 {
		 remoteText.backSpace();
		  m_WordsRenderer.clear();		
	  } 
	  else
		  ComposingText(res, "Rewind", true);
  } 
  
  /**
   * Adds the view's screen offset to pt in place and returns the same object. Example: view at
   * (100,300), pt (5,5) becomes (105,305).
   */
  Point2D relateToView(Point2D pt, View v)
  {

	   int[] location = new int[2];

	  // location[0] = x, location[1] = y on screen
	  v.getLocationOnScreen(location);

    pt.x += location[0]; 
    pt.y += location[1];
    return pt;
  }

	   @Override
	   public  void OnSpecialSymbol(final WordProcessingResult res)
	   {
		   CommitWord(res.sWord,"6", 2);
	   }
		   
	  @Override
	  public int QueryIndex()
	  {
		 return 0;
	  }

	public boolean fireVirtualButton(MotionControlBase.MotionVector event, Point2D posOnScreen, int iButton, boolean bOnMargine){
		return m_RalveNex.fireVirtualButton(event, posOnScreen, iButton, bOnMargine);
	}

	@Override 
	public void OnCapsLock(WordProcessingResult r){
	}


	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes every touch delivered to this listener, so the views it is
		// attached to get no further handling of those events.
		return true;
	}


	void ShutupTone(int NPressed, String sWord, MotionControlBase.MotionVector v){
		boolean IsTyping = NPressed > 0;
		boolean bPlay = v.getActionResume() == 0 && sWord!=null && sWord.length()!= 0;
	}

	public void CheckForForceAdd(String sWord, boolean bDefault){
		if(bDefault){
			HandleText(sWord);
		}
	}

	/**
	 * A null word is ignored. Correction signs are stripped before the word is added, and a
	 * failure to add it is only logged.
	 */
	void AddWordToDictionaryAfterWPFin(String word){
		if(word!=null){
			if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.d("debug.words", CoreFacade.DEBUG_PRINT.Format("<<<<AddCandidate wordNode->[%s:%s]>>>>",String.valueOf(word), String.valueOf(word)));
			if(WordContainsCorrectionSigns(word))
				word = ExtractSymbolsFromWord(word);
			try {
				m_RalveNex.m_IWPCB.DirectAddWordToDictionary(word, true);
			} catch (Exception e) {
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.d("debug.exception","219 Message = "+ e.getMessage());
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.d("debug.trace", "Failed to add candidate to dictionary->" + e.getMessage());
			}
		}
	}

	private void ShowToastForMissingLetters() {
		// Throttles the warning to at most one toast per 1500 ms. m_lastWarningToast starts at 0,
		// so the first call always shows it. A second call 1200 ms after a shown toast is dropped,
		// and one 1600 ms after is shown.
		if(System.currentTimeMillis() - m_lastWarningToast > 1500){
			UrgentSharedData.sm_Environment.CustomToast(getString(R.string.missing_letters));
			m_lastWarningToast = System.currentTimeMillis();
		}
	}
	
	private void ControlImageOnModeButtons() {
		ImageView iv = (ImageView) UrgentSharedData.sm_ViewCollection.m_SwitchModes.findViewById(R.id.switch_bottom);			
		iv.setImageResource(UrgentSharedData.sm_StateDescription.IsSpecialSymbolsMode() ? R.drawable.switch_abc : R.drawable.switch_123);
	}


	/**
	 * A sector already carried by the vector takes precedence over hit-testing its recent point.
	 * sector is an out-parameter and is left unchanged when this returns false.
	 */
	private boolean TryToDone5(MotionControlBase.MotionVector v, ImageView view, int[] sector) {
		boolean result = false;
		if(v.getOwnSector() > 0){
			sector[0] = v.getOwnSector();
			result = true;
		}else if(InsideView(v.getRecentPoint(), view, sector, false)){
			result = true;
		}
		return result;
	}


	protected void SetSpecSymbolMode(boolean specSymbolMode) {
	}
	String targetWord_;
	/**
	 * Hit-tests the point against the view, with all edges inclusive. It then maps x to one of
	 * GetPreAreasNumber(0) equal-width areas and writes that area's sector to sector[0]. It
	 * returns false without touching sector when there are zero areas or the point is outside.
	 */
	private boolean InsideView(Point2D currentPoint, ImageView view, int[] sector, boolean symbols) {
		boolean result = false;
		int areasNumber = UrgentSharedData.INTERFACES.m_ICoreGate.GetPreAreasNumber(0);
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.d("debug.symbols",CoreFacade.DEBUG_PRINT.Format("InsideView.areasNumber->[%d]",areasNumber));
		if(areasNumber == 0)
			return result;

		int x = (int) currentPoint.x;
		int y = (int) currentPoint.y;
		int[] arrPos = new int[2];
		view.getLocationOnScreen(arrPos);
		int left = arrPos[0];
		int top = arrPos[1];
		int width = view.getWidth();
		int right = left + width;
		int bottom = top + view.getHeight();
		boolean inside = x >= left && x <= right && y >= top && y <= bottom;
		if(inside)
			result = inside;

		if (result) {
			// map the horizontal position to one of the equal-width areas and its sector
			int area = -1;
			// The integer division leaves the remainder unassigned. With width 302 and 4 areas, w
			// is 75 and the areas cover left..left+299. An x of left+300 up to right matches no
			// area, so the method returns false.
			int w = width / areasNumber;
			for (int i = 0; i < areasNumber; i++) {
				int left_ = left + w * i;
				int right_ = left_ + w;
				if (x >= left_ && x < right_) {
					area = i;
					break;
				}
			}
			if (area >= 0 && area < areasNumber) {
				sector[0] = UrgentSharedData.INTERFACES.m_ICoreGate.GetPreSectorByArea(0, area);
			} else
				result = false;
		}
		return result;
	}

	/**
	 * A null view is never hit. The bounds include the right and bottom edges.
	 */
	private boolean InsideView(Point2D currentPoint, ImageView view) {
		boolean result = false;
		if(view==null)
			return false;
		int x = (int) currentPoint.x;
		int y = (int) currentPoint.y;
		int[] arrPos = new int[2];
		view.getLocationOnScreen(arrPos);
		int left = arrPos[0];
		int top = arrPos[1];
		int width = view.getWidth();
		int right = left + width;
		int bottom = top + view.getHeight();
		result = x >= left && x <= right && y >= top && y <= bottom;

		return result;
	}


	/**
	 * While a word is being edited, this commits the selected candidate with afterCommit appended,
	 * finalizes word processing and uses the committed text as the new prefix. Otherwise only
	 * afterCommit is sent to the editor.
	 */
	private void ComitCurrentWord(String afterCommit) {
		if(m_RalveNex.m_IWPCB.isEditingAWord()){
			String word = m_selectCandidates.getSelectedWord();
			word += afterCommit;
			if(CoreFacade.DEBUG_PRINT.USE_LOG){
				CLog.d("debug.specview", CoreFacade.DEBUG_PRINT.Format("Word->[%s]",word));
			}
			// If committing or finalizing throws, the error is only logged, and targetWord_ and
			// the prefix keep their previous values.
			try {
				CommitWord(word, "99", 2);

				m_RalveNex.m_ICoreGate.FinalizeWP("ComitCurrentWord");
				m_RalveNex.m_IWPCB.setPrefix(word);
				targetWord_ = "";
				
			} catch (Exception e) {
				if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.d("debug.exception","224 Message = "+ e.getMessage());
				if(CoreFacade.DEBUG_PRINT.USE_LOG){
					CLog.d("debug.specview", CoreFacade.DEBUG_PRINT.Format("Exception: ENTER->[%s]", e.getMessage()));
				}
			}
		}else{
			RemoteTextConnector.getInstance().sendingWordToRemoteEditor(afterCommit, true, "commit_curr_1");
		}

	}

	View.OnClickListener m_FeatureMenuListener;
	/**
	 * The feature menu opens only when no word is being edited, and it always starts scrolled to
	 * the beginning.
	 */
	private void CreateFeatureMenu() throws Exception {
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.d("debug.specview", "in CreateFullOptionsView ");
		if(!m_RalveNex.m_IWPCB.isEditingAWord()){
			View view  = this.m_ScreenManager.displayView("features.menu");
			HorizontalScrollView optionsScrollView = (HorizontalScrollView)view.findViewById(R.id.options_scroll_view);
			optionsScrollView.scrollTo(0, 0);
	
			 initFeatureMenu((LinearLayout) view);
		}
	}

	/**
	 * Walks the layout recursively and gives every ImageView the shared m_FeatureMenuListener. A
	 * HorizontalScrollView must hold a LinearLayout as its first child, or the cast throws. Views
	 * of any other type are skipped.
	 */
	private void initFeatureMenu(LinearLayout optionsLayout) {
		int childCount = optionsLayout.getChildCount();
		if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.d("debug.specview", "in CreateFullOptionsView  childCount = " + childCount);
		for(int i = 0; i< childCount; i++){
			View v = optionsLayout.getChildAt(i);
			if (v instanceof ImageView ) {				
				ImageView image = (ImageView)v;
				String tag = (String) image.getTag();
				image.setOnClickListener(m_FeatureMenuListener);
			}else if (v instanceof HorizontalScrollView) {		
				LinearLayout layoutInScroll = (LinearLayout)((ViewGroup)v).getChildAt(0); 
				initFeatureMenu(layoutInScroll);
			}else if(v instanceof LinearLayout){
				initFeatureMenu((LinearLayout)v);
			}

		}
	}
	

	

	private void showFullSymbolView(int row, int lifeScores){
		try {
			intSymbolsView( row,  lifeScores);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int m_iSymbolsViewLifeScores;
	
	/**
	 * Toggles the symbols bar: it hides the bar if it is shown, otherwise it shows the bar
	 * scrolled to the start. lifescores is stored in both cases. Failures are printed and not
	 * rethrown.
	 */
	private void intSymbolsView( int row, int lifescores) throws Exception{
		m_iSymbolsViewLifeScores = lifescores;
		try {
			boolean isShown = m_ScreenManager.isPopupViewShown("bar.symbols");
			if(isShown){
				ViewGroup groupSymbol = (ViewGroup)m_ScreenManager.hideView("bar.symbols");
			}else{
				ViewGroup groupSymbol  = (ViewGroup)this.m_ScreenManager.displayView("bar.symbols");
				HorizontalScrollView symbolScrollView = (HorizontalScrollView)groupSymbol.findViewById(R.id.symbol_scroll_view);
				symbolScrollView.setVisibility(View.VISIBLE);
				symbolScrollView.scrollTo(0, 0);

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
  
   
	/**
	 * Applies the layout preference by substring match. "mini" is tested before "qwerty", so a key
	 * containing both selects mini. A null key changes nothing.
	 */
	void handleSizeFromSettings() {		

		UIState state = m_uiStateBuilder.getUiState();

		boolean b2Redraw = false;
		String strKey = (String) SKApplication.getPreference(getResources().getString(R.string.settings_layout_cat));
		if (strKey != null ) {
			if(strKey.contains("mini") ){
				// Mini and qwerty trigger a rebuild only when the size actually changes. Only the
				// mini path records a snapshot of the state.
				if(state.getSize() != size.mini){

					state.setSize(size.mini);
					SKScrollView.restoreBackground();
					
					state.setSize(size.mini);
					state.setMode(mode.letters);
					state.setTallness(tallness.low);
					state.setDocking(docking.free);
					state.setVisibility(visibility.visible);
					state.setSplit(split.not_split);
					state.setSnapshotState();

				    state.setVisibility(visibility.visible);

					b2Redraw = true;
				}
			}else if(strKey.contains("qwerty")){
				if(state.getSize() != size.full){
					state.setSize(size.full);
					state.setTallness(tallness.low);
					state.setDocking(docking.docked);
					state.setVisibility(visibility.visible);

					b2Redraw = true;
				}
			}else if(strKey.contains("voice")){
				
				// The voice path always rebuilds. It also closes the UI session, starts voice
				// input and switches the stored layout to "sk_standard_qwerty" through the
				// callback, when one is registered.
				CloseUISession();
				
				voiceInput();
			
				
				IChangeSettingStateCallback callback = SKApplication.getInstance().getChangeRefCallback();
				if (callback != null) {
					callback.changeLayout("sk_standard_qwerty");
				}
				b2Redraw = true;
			}
			// A failed rebuild is printed and the modified state is kept.
			if(b2Redraw){
				try {
					m_uiStateBuilder.Rebuild();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Maps a layout identifier to a UI state. bCaps is read once up front so the case matches the
	 * current capitalisation. Every layout case ends by snapshotting the state and clearing
	 * bToggleState. The microphone and color cases touch neither, and unknown ids do nothing.
	 */
	public void handleSateSwitchByIdentifier(UIState state, int id){
		boolean bCaps = m_RalveNex.m_IWPCB.isCapitalCase();
		switch (id) {
		case R.id.mini_low_invisible:
			SKScrollView.removeBackground();
			
			// For any defaultKeyboardId other than "sk_standard_qwerty", "sk_mini" or "", the
			// state is left as it was but is still snapshotted.
			if(UrgentSharedData.defaultKeyboardId.equals("sk_standard_qwerty")){ 
				state.setMode(mode.letters);
				state.setSize(size.mini);
				state.setMode(mode.letters);
				state.setTallness(tallness.low);
				state.setDocking(docking.free);
				state.setVisibility(visibility.invisible);
				state.setSplit(split.not_split);
				if(bCaps)
					state.setCase(l_case.upper);
				else
					state.setCase(l_case.lower);
			}
			else if(UrgentSharedData.defaultKeyboardId.equals("sk_mini")
					|| UrgentSharedData.defaultKeyboardId.equals("")){
				state.setMode(mode.letters);
				state.setSize(size.mini);
				state.setMode(mode.letters);
				state.setTallness(tallness.low);
				state.setDocking(docking.free);
				// With a "watch" configuration the mini keyboard is docked instead of free. The
				// config array must have at least one element when it is not null.
				String[] currentConfig = m_uiStateBuilder.getConfigParameters("state_parameters");
				if(currentConfig != null && currentConfig[0].equals("watch"))
					state.setDocking(docking.docked);
				state.setVisibility(visibility.invisible);

				state.setSplit(split.not_split);
				if(bCaps)
					state.setCase(l_case.upper);
				else
					state.setCase(l_case.lower);
			}
			state.setSnapshotState();
			bToggleState = false;
			break;
		case R.id.medium_low_visible:
			SKScrollView.restoreBackground();
			
			state.setSize(size.medium);
			state.setMode(mode.letters);
			state.setTallness(tallness.low);
			state.setDocking(docking.free);
			state.setVisibility(visibility.visible);
			state.setSplit(split.not_split);
			if(bCaps)
				state.setCase(l_case.upper);
			else
				state.setCase(l_case.lower);
			state.setSnapshotState();
			bToggleState = false;
			break;
		case R.id.mini_high_visible:
			SKScrollView.restoreBackground();
			
			state.setSize(size.mini);
			state.setMode(mode.letters);
			state.setTallness(tallness.high);
			state.setDocking(docking.free);
			state.setVisibility(visibility.visible);
			state.setSplit(split.not_split);
			if(bCaps)
				state.setCase(l_case.upper);
			else
				state.setCase(l_case.lower);
			state.setSnapshotState();
			bToggleState = false;
			break;
			
		case R.id.mini_low_visible:
			SKScrollView.restoreBackground();
			
			state.setSize(size.mini);
			state.setMode(mode.letters);
			state.setTallness(tallness.low);
			state.setDocking(docking.free);
			state.setVisibility(visibility.visible);
			state.setSplit(split.not_split);
			if(bCaps)
				state.setCase(l_case.upper);
			else
				state.setCase(l_case.lower);
			state.setSnapshotState();
			bToggleState = false;
			break;
			
		case R.id.full_docked_high_visible:
			SKScrollView.restoreBackground();
			// A null alias, or one without "mini", selects the full keyboard. That branch leaves
			// mode and case unchanged.
			String initialHandler = m_uiStateBuilder.getInitialHandleAlias();
			
			if(initialHandler != null){
				if(!initialHandler.contains("mini")){
					state.setSize(size.full);
					state.setTallness(tallness.high);
					state.setDocking(docking.docked);
					state.setVisibility(visibility.visible);
					state.setSplit(split.not_split);
				}else if(initialHandler.contains("mini")){
					state.setSize(size.mini);
					state.setMode(mode.letters);
					state.setTallness(tallness.high);
					state.setDocking(docking.docked);
					state.setVisibility(visibility.visible);
					state.setSplit(split.not_split);
					if(m_RalveNex.m_IWPCB.isCapitalCase())
						state.setCase(l_case.upper);
					else
						state.setCase(l_case.lower);
				}
			}else{
				state.setSize(size.full);
				state.setTallness(tallness.high);
				state.setDocking(docking.docked);
				state.setVisibility(visibility.visible);
				state.setSplit(split.not_split);
			}
			
			state.setSnapshotState();
			bToggleState = false;
			break;

		case R.id.full_docked_low_visible:
			SKScrollView.restoreBackground();
			// Qwerty keeps the full docked layout, while "sk_mini" or an empty id falls back to a
			// docked mini layout in letters mode.
			if(UrgentSharedData.defaultKeyboardId.equals("sk_standard_qwerty")){ 
				state.setSize(size.full);
				state.setTallness(tallness.low);
				state.setDocking(docking.docked);
				state.setVisibility(visibility.visible);
				state.setSplit(split.not_split);
			}
			else if(UrgentSharedData.defaultKeyboardId.equals("sk_mini")
				|| UrgentSharedData.defaultKeyboardId.equals("")){ 
				state.setSize(size.mini);
				state.setMode(mode.letters);
				state.setTallness(tallness.low);
				state.setDocking(docking.docked);
				state.setVisibility(visibility.visible);
				state.setSplit(split.not_split);
				if(bCaps)
					state.setCase(l_case.upper);
				else
					state.setCase(l_case.lower);
			}
			state.setSnapshotState();
			bToggleState = false;

			break;

		case R.id.medium_high_visible:
			SKScrollView.restoreBackground();
			
			state.setSize(size.medium);
			state.setMode(mode.letters);
			state.setTallness(tallness.high);
			state.setDocking(docking.free);
			state.setVisibility(visibility.visible);
			state.setSplit(split.not_split);
			if(bCaps)
				state.setCase(l_case.upper);
			else
				state.setCase(l_case.lower);
			state.setSnapshotState();
			bToggleState = false;
			break;
			
		case R.id.split_medium_invisible:
			SKScrollView.removeBackground();
			
			state.setMode(mode.letters);
			state.setSize(size.medium);
			state.setTallness(tallness.low);
			state.setDocking(docking.free);
			state.setVisibility(visibility.invisible);
			state.setSplit(split.split);
			if(bCaps)
				state.setCase(l_case.upper);
			else
				state.setCase(l_case.lower);
			state.setSnapshotState();
			bToggleState = false;
			break;
		case R.id.split_small_visible:
			SKScrollView.restoreBackground();
			
			state.setMode(mode.letters);
			state.setSize(size.small);
			state.setTallness(tallness.low);
			state.setDocking(docking.free);
			state.setVisibility(visibility.visible);
			state.setSplit(split.split);
			if(bCaps)
				state.setCase(l_case.upper);
			else
				state.setCase(l_case.lower);
			state.setSnapshotState();
			bToggleState = false;
			break;
		case R.id.split_medium_visible:
			SKScrollView.restoreBackground();
			
			state.setMode(mode.letters);
			state.setSize(size.medium);
			state.setTallness(tallness.low);
			state.setDocking(docking.free);
			state.setVisibility(visibility.visible);
			state.setSplit(split.split);
			if(bCaps)
				state.setCase(l_case.upper);
			else
				state.setCase(l_case.lower);
			state.setSnapshotState();
			bToggleState = false;
			break;
		case R.id.microphone:
			voiceInput();
			break;
			
		case R.id.color_icon_option:
			requestColorPicker();
			break;
			
		default:
			break;
		}
		
	}

	long m_lastWarningToast;
	boolean bToggleState;



    class LanguageSelected implements LangDialog.ILanguageSet {

        @Override
        public void done() {
            // The chosen language is applied first, then the flag is refreshed so it shows that
            // language.
            settingChanged(UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage, true);
            SetLangFlag();
        }
    }

    private void createLang(String strLab) {
        try {
            Log.d("lang", strLab);

            // The language dialog is not offered while a word is being edited. The request is then
            // silently ignored.
            if (!m_RalveNex.m_IWPCB.isEditingAWord()) {

                LangDialog.ILanguageSet aDone = new LanguageSelected();
                LangDialog langdialog = LangDialog.getInstance();
                langdialog.show(aDone);

            }
        } catch (Exception e) {
            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                CLog.d("debug.exception", "225 Message = " + e.getMessage());
            }
            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                CLog.d("debug.lang", CoreFacade.DEBUG_PRINT.Format("Interpret Exception in select lang dialog->[%s]", e.getMessage()));
            }
        }
    }

    private void SwichVisibility() {

        // Toggles base view visibility. The redraw below makes the change visible.
        UrgentSharedData.sm_Transparency.m_bIsBaseVisible = !UrgentSharedData.sm_Transparency.m_bIsBaseVisible;
        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
            CLog.d("debug.specview", "in SwichVisibility visible =  " + UrgentSharedData.sm_Transparency.m_bIsBaseVisible);

        }
        UpdateDraw();
        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
            CLog.d("debug.specview", "in SwichVisibility visible =  " + UrgentSharedData.sm_Transparency.m_bIsBaseVisible);

        }

    }

    @Override
    public void setTheme(int theme) {
        super.setTheme(theme);
    }

    FloatingView m_colorPicker;

    private void requestColorPicker() {
        Log.d("swipe_actin", "m_runColorPicker.trig()");
        m_runColorPicker.trig();
    }

    private int tempKeyColorSpec = 0;

    private void implementColorPickerRequest() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popUpLayout = inflater.inflate(R.layout.color_picker, null);
        final View viewBackground = popUpLayout.findViewById(R.id.colorPickerBackground);
        final View viewFont = popUpLayout.findViewById(R.id.colorPickerFont);
        Log.d("colorPicket", "implementColorPickerrequest()");

        ScrollView sv = (ScrollView) popUpLayout.findViewById(R.id.skinSelector);
        sv.setScrollY(2);

        // This works as a toggle. If a picker is already shown, the request dismisses it instead
        // of opening a second one.
        if (m_colorPicker == null) {

            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                CLog.d("shimi15", "in requestColorPicker if ");
            }
            try {

                tempKeyColorSpec = UrgentSharedData.KeyColors.getKeyColor();

                UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
                boolean isWatch = false;
                boolean isPhone = false;
                if (uiBuilder != null) {
                    // currentConfig[0] decides the device kind. Anything other than "phone" or
                    // "watch" leaves both flags false.
                    String[] currentConfig = uiBuilder.getConfigParameters("state_parameters");
                    if (currentConfig != null) {
                        if (currentConfig[0].equals("phone")) {
                            isPhone = true;
                        }
                        if (currentConfig[0].equals("watch")) {
                            isWatch = true;
                        }
                    }
                }

                // The popup spans the full display width. Its height is one fifth of the display,
                // or display height / 1.8 on a watch. For a 1000 px tall display that is 200 px,
                // or 555 px on a watch.
                int popupWidth = (int) m_ScreenManager.getDisplayWidth();
                int popupHeight = (int) (m_ScreenManager.getDisplayHeight() / 5f);
                if (isWatch) {
                    popupHeight = (int) (m_ScreenManager.getDisplayHeight() / 1.8f);
                }

                m_colorPicker = new FloatingView((WindowManager) this.getSystemService(Context.WINDOW_SERVICE));

                // The drawing caches must exist before the first touch, because both palettes read
                // colours from getDrawingCache().getPixel.
                viewBackground.setDrawingCacheEnabled(true);
                viewBackground.buildDrawingCache(true);

                viewFont.setDrawingCacheEnabled(true);
                viewFont.buildDrawingCache(true);

                viewBackground.setOnTouchListener(new View.OnTouchListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        try {
                            Log.d("colorPicket", "viewBackground.touch");

                            // the touched pixel of the palette becomes the key font color
                            Bitmap bitmap = viewBackground.getDrawingCache();
                            float xPosition = event.getX();
                            float yPosition = event.getY();
                            // getPixel throws when a drag leaves the palette bounds. The catch
                            // below absorbs this, and the finally block still refreshes the views.
                            int pixelColor = bitmap.getPixel((int) xPosition, (int) yPosition);
                            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                                CLog.d("dcolor", "pixel = " + pixelColor);
                            }
                            UrgentSharedData.KeyColors.setFontKeyColor(pixelColor);


                            View[] views = m_uiStateBuilder.getViews();

                            for (View aView : views) {
                                if (aView != null) {
                                    aView.invalidate();
                                }
                            }

                            m_ScreenManager.getPopupView("bottom.bar").invalidate();


                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                DismissLongPressPopup("onTouch");
                            }
                        } catch (Exception e) {
                            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                                e.printStackTrace();
                            }
                        } finally {
                            m_ScreenManager.refreshMainViews();
                        }
                        // Consuming every event keeps the rest of the gesture, including
                        // ACTION_UP, coming to this listener so the popup can be dismissed.
                        return true;
                    }
                });
                viewFont.setOnTouchListener(new View.OnTouchListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        try {
                            // the touched pixel of the palette becomes the key color
                            Bitmap bitmap = viewFont.getDrawingCache();
                            float xPosition = event.getX();
                            float yPosition = event.getY();
                            int pixelColor = bitmap.getPixel((int) xPosition, (int) yPosition);
                            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                                CLog.d("dcolor", "pixel = " + pixelColor);
                            }
                            UrgentSharedData.KeyColors.setKeyColor(pixelColor);

                        m_ScreenManager.updateRendering(null);
                            UrgentSharedData.CViewCollection.m_MainView.setBackgroundColor(Color.BLACK);

                            m_ScreenManager.getPopupView("bottom.bar").invalidate();

                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                ColorDrawable drawable = new ColorDrawable(pixelColor);
                                // The IME window background is set only on release, while the key
                                // colour itself updates live during the drag.
                                Parent.setBackgroundDrawable(drawable);
                                DismissLongPressPopup("onTouch");


                            }
                        } catch (Exception e) {
                            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                                e.printStackTrace();
                            }
                        } finally {
                            m_ScreenManager.refreshMainViews();
                        }
                        return true;
                    }
                });

                int yOffset = 0;
                Rect rect = m_ScreenManager.getKeyboardRectangle();
                String currentHandlerAlias = null;
                UIState uiState = null;
                Boolean isLetters = false;
                Boolean isMini = false;
                // If reading the UI state fails, the alias stays null and the letters and mini
                // flags stay false.
                try {
                    uiState = (UIState)m_IUIState.get();
                    currentHandlerAlias = uiState.getHandlerAlias();
                } catch (ReflectedClass.CallExceptionWrapper e1) {
                    e1.printStackTrace();
                }
                if (currentHandlerAlias != null && uiState != null) {
                    if (currentHandlerAlias.contains("letters")) {
                        isLetters = true;
                    }
                    if (currentHandlerAlias.contains("mini")) {
                        isMini = true;
                    }
                }
                if (isWatch && isMini) {
                    yOffset = - rect.height() / 4;
                }
                else if(isPhone && isLetters) {
                    yOffset = - rect.height() / 3;
                }

                // The default position centres the popup on the keyboard rectangle.
                int iXC = rect.centerX();
                int iYC = rect.centerY();
                int iX = (iXC - popupWidth / 2);
                int iY = (iYC - popupHeight / 2);

                // On non-wearables the popup moves above the keyboard when there is room, leaving
                // a gap of 20% of the keyboard height. With top 1200, keyboard height 800 and
                // popup height 400, 1200 > 480, so iY = 1200 - 400 - 160 = 640. Without room
                // above, it goes directly below the keyboard if it fits the display. Otherwise it
                // stays centred.
                if (!m_uiStateBuilder.isWatchOrWear()) {
                    if (rect.top > popupHeight + rect.height() * 0.1) {
                        iY = (int) (rect.top - popupHeight - rect.height() * 0.2f);
                    } else if (rect.bottom + popupHeight < UrgentSharedData.sm_iDisplayHeight) {
                        iY = rect.bottom;
                    }
                }

                m_colorPicker.Activate(popUpLayout, iX, iY, popupWidth, popupHeight, null);
            } catch (Exception e) {
                e.printStackTrace();
                m_colorPicker = null;
            }
        } else {
            m_colorPicker.dismiss();
            m_colorPicker = null;
        }

    }

    private void Interpret(char specSymbol) {

        if (specSymbol == '1') {
            // The UI session is ended before the core is reset.
            EndUISession();
            m_RalveNex.m_ICoreGate.Reset(255);

        } else if (specSymbol == '2') {
            m_RalveNex.m_IWPCB.SwitchCaps();
        } else if (specSymbol == '3') {
            voiceInput();

        } else if (specSymbol == '4') {
            // no action
        } else if (specSymbol == '5') {
            try {
                // The same rule applies as in createLang: no language dialog in the middle of a
                // word.
                if (!m_RalveNex.m_IWPCB.isEditingAWord()) {
                    LangDialog.ILanguageSet aDone = new LanguageSelected();
                    LangDialog langdialog = LangDialog.getInstance();
                    langdialog.show(aDone);
                }
            } catch (Exception e) {
                if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                    CLog.d("debug.exception", "225 Message = " + e.getMessage());
                }
                if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                    CLog.d("debug.lang", CoreFacade.DEBUG_PRINT.Format("Interpret Exception in select lang dialog->[%s]", e.getMessage()));
                }
            }
        }
    }

    void PrintSymbol(char inpSymbol, boolean timeout) {
        char symbol = inpSymbol;
        boolean conversion = false;
        String languageID = "";

        Language currentLanguage = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage;
        if (currentLanguage != null) {
            languageID = currentLanguage.m_sID;
            if (languageID.equalsIgnoreCase("SP") || languageID.equalsIgnoreCase("QSP")) {
                conversion = true;
            }
        }
        // Only with a timeout and a Spanish layout ("SP" or "QSP") are '!' and '?' replaced by the
        // inverted marks, code points 161 (¡) and 191 (¿).
        if (timeout && conversion) {
            if (symbol == '!') {
                symbol = 161;
            } else if (symbol == '?') {
                symbol = 191;
            }
        }
        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
            CLog.d("debug.specview", CoreFacade.DEBUG_PRINT.Format("[%s]PrintSymbol->[%d]", String.valueOf(languageID), Integer.valueOf(symbol)));
        }
        // The external transmitter receives every symbol, including Enter, even when there is no
        // input connection.
        if (m_IExternalTextTransmitter != null) {
            m_IExternalTextTransmitter.Commit(String.valueOf(symbol));
        }
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                CLog.d("debug.specview", CoreFacade.DEBUG_PRINT.Format("[@]PrintSymbol->ic is null"));
            }
        } else if (symbol == '\n') {
            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                CLog.d("debug.specview", CoreFacade.DEBUG_PRINT.Format("[@]PrintSymbol->ENTER"));
            }
            SendENTERToTarget();
        } else {

            // This counts every symbol that reaches here. Only the six punctuation marks below are
            // actually committed; any other character is counted but not written.
            printedSymbolsNumber_++;

            if (symbol == '.') {
                CommitWord(".", " Special view", 2);
            } else if (symbol == ',') {
                CommitWord(",", " Special view", 2);
            } else if (symbol == '¡') {
                CommitWord("¡", " Special view", 2);
            } else if (symbol == '¿') {
                CommitWord("¿", " Special view", 2);
            } else if (symbol == '?') {
                CommitWord("?", " Special view", 2);
            } else if (symbol == '!') {
                CommitWord("!", " Special view", 2);
            }

            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                CLog.d("debug.spec", CoreFacade.DEBUG_PRINT.Format("[+]PrintSymbol->[%s]", String.valueOf(symbol)));
            }
        }
    }

    private void SendENTERToTarget() {
        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
            CLog.d("ENTER", "!!Send ENTER");
        }
        RemoteTextConnector.getInstance().doExpectedActionEnter();
        boolean bCaseChange = false;
        if (m_IExternalTextTransmitter != null) {
            m_IExternalTextTransmitter.Commit("\n");
        }
        // Session teardown failures are swallowed so the autocaps check below still runs after
        // Enter.
        try {
            IWPSessionListener listener = (IWPSessionListener) SKApplication
                    .getInstance().getCompositeListener(SKApplication.LISTENER_ROLES.WP_SESSION_LISTENER, IWPSessionListener.class);
            listener.sessionEnd();
            terminateWPSession(true, true);
            backToNormalLayout(bCaseChange);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shift is forced only when neither shift nor caps lock is on, so an active caps lock is
        // not overridden by autocaps.
        if (!m_RalveNex.m_IWPCB.get_Shift("SendENTERToTarget") && !m_RalveNex.m_IWPCB.get_Caps()) {
            if (isAutocaps()) {
                m_RalveNex.m_IWPCB.forceShift("SendENTERToTarget");

            }
        }
    }

    static Settings sm_Settings = new Settings();
    @propertyRef(sharingID = "config.properties.uiState")
    IDynamicProperty m_IUIState;

    ColorPickerRunner m_runColorPicker = new ColorPickerRunner();

    private boolean InsideImageView(Point2D currentPoint, ImageView imageView, String[] symbol) {
        boolean result = false;
        int auxButton = 0;
        int nAreaNum = 0;
        auxButton = sm_Settings.GetAuxButton();
        // The preset split only happens for buttons with 2, 3 or 4 areas. For any other count the
        // result stays false and symbol[0] is left untouched.
        nAreaNum = UrgentSharedData.INTERFACES.m_ICoreGate.GetPreAreasNumber(auxButton);
        if ((nAreaNum == 2) || (nAreaNum == 3) || (nAreaNum == 4)) {
            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                CLog.d("debug.words", CoreFacade.DEBUG_PRINT.Format("**** (-)InsideImageView **** button is [%d:%d]", Integer.valueOf(auxButton), Integer.valueOf(nAreaNum)));
            }
            if ((imageView != null) && (symbol != null)) {
                int x = (int) currentPoint.x;
                int y = (int) currentPoint.y;
                int[] arrPos = new int[2];
                imageView.getLocationOnScreen(arrPos);
                int left = arrPos[0];
                int top = arrPos[1];
                int width = imageView.getWidth();
                int right = left + width;
                int bottom = top + imageView.getHeight();
                // The edges are inclusive on all four sides. currentPoint must be in screen
                // coordinates, because it is compared with getLocationOnScreen.
                if ((x >= left) && (x <= right) && (y >= top) && (y <= bottom)) {
                    result = true;
                }
                if (result) {
                    int area = -1;
                    if (nAreaNum == 2) {
                        int w2 = width / 3;
                        int r1 = left + w2;
                        int r2 = r1 + w2;
                        if ((x >= left) && (x < r1)) {
                            area = 0;
                        } else {
                            area = 1;
                        }
                    } else if (nAreaNum == 3) {
                        int w3 = width / 3;;
                        int r1 = left + w3;
                        int r2 = r1 + w3;
                        if ((x >= left) && (x < r1)) {
                            area = 0;
                        } else if ((x >= r1) && (x < r2)) {
                            area = 1;
                        } else {
                            area = 2;
                        }
                    } else if (nAreaNum == 4) {
                        int w4 = width / 4;;
                        int r1 = left + w4;
                        int r2 = r1 + w4;
                        int r3 = r2 + w4;
                        if ((x >= left) && (x < r1)) {
                            area = 0;
                        } else if ((x >= r1) && (x < r2)) {
                            area = 1;
                        } else if ((x >= r2) && (x < r3)) {
                            area = 2;
                        } else {
                            area = 3;
                        }
                    }
                    // symbol[0] is cleared before the lookup, so the caller never reads a symbol
                    // left over from an earlier call.
                    symbol[0] = "";
                    if (area >= 0) {
                        symbol[0] = UrgentSharedData.INTERFACES.m_ICoreGate.GetPreSymbolByArea(auxButton, area);
                    }
                    if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                        CLog.d("debug.words", String.format("**** (+)InsideImageView **** result=%s, area=%d, symbol=[%s]", Boolean.toString(result), Integer.valueOf(area), symbol));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reports a tap only when the most recent point of the motion lies inside the image and the
     * motion is still in sector 0. On success, symbol[0] holds the preset symbol for the touched
     * area.
     */
    private boolean TryToDone(int role, MotionControlBase.MotionVector v, ImageView imageView, boolean[] tapIndicator, String[] symbol) {
        boolean result = false;
        tapIndicator[0] = false;
        if (null != imageView && tapIndicator != null && symbol != null) {
            if (InsideImageView(v.getRecentPoint(), imageView, symbol)) {
                if (v.getCurrentSector() == 0) {
                    tapIndicator[0] = true;
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Tests the start point, not the recent point. Sector 0 counts as a tap, while sector 7 is
     * accepted without setting the tap flag.
     */
    private boolean TryToDone(int role, MotionControlBase.MotionVector v, TextView textView, boolean[] tapIndicator, boolean executeMoveAction) {
        boolean result = false;
        tapIndicator[0] = false;
        if (null != textView && tapIndicator != null) {
            if (Inside(v.getStartPoint(), textView)) {

                if (v.getCurrentSector() == 0) {
                    tapIndicator[0] = true;
                    result = true;
                } else if (v.getCurrentSector() == 7) {
                    tapIndicator[0] = false;
                    result = true;

                }

            }

        }
        return result;
    }

    /**
     * The hit test is in screen coordinates with inclusive edges, the same rule the image test
     * uses.
     */
    private boolean Inside(Point2D currentPoint, TextView textView) {
        boolean result = false;
        if (null != textView) {
            int x = (int) currentPoint.x;
            int y = (int) currentPoint.y;
            int[] arrPos = new int[2];
            textView.getLocationOnScreen(arrPos);
            int left = arrPos[0];
            int top = arrPos[1];
            int width = textView.getWidth();
            int right = left + width;
            int bottom = top + textView.getHeight();
            if ((x >= left) && (x <= right) && (y >= top) && (y <= bottom)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns null when view is null. Otherwise it returns the view's top-left corner on screen.
     */
    private android.graphics.Point GetPosition(View view) {
        android.graphics.Point p = null;
        if (null != view) {
            int[] arrPos = new int[2];
            view.getLocationOnScreen(arrPos);
            p = new android.graphics.Point();
            p.x = arrPos[0];
            p.y = arrPos[1];
        }
        return p;
    }

    boolean m_bPauseWorking;
    int printedSymbolsNumber_;

    /**
     * Work is allowed only when the core loader is ready, work is not paused, and a current
     * language has been set.
     */
    boolean isReadyForWork() {
        if (m_ICoreLoader.isReady() && !m_bPauseWorking)
            return UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage != null;

        return false;
    }

	@InjectWorker(referenceID="Additional.Backspace")
	IAdditionalBackSpaceHandler m_IAdditionalBackSpaceHandler;
	@InjectService
	IRemoteTextConnectionService m_IRemoteTextConnection;

	@InjectWorker(referenceID="BlindSymbolTrailing")
	IAdditionalTypeEventHandler m_IBlindSymbolTrailer;
	boolean m_bGetBack;

	@CallRef(callID="remoteText.backspace")
	IDynamicAction m_IBackspace;
	
	@CallRef(callID="MonekyWord.Display.MinusChar")
	IDynamicAction m_IMonkeyWordDisplayMinusChar;
	
	@CallRef(callID="RemoteText.FinishCommit")
	IDynamicAction m_IFinishComposing; 
	
	@CallRef(callID="Calls.ScreenManager.dismissPrecise")
	IDynamicAction m_IScreenManager_dismissPrecise;
	
	@CallRef(callID="UIState.Rebuild")
	IDynamicAction  m_IRebuildState;
 
	@Override
	public void fire(View sender, int eventID, int commandID) 
	{
		
	}

	@Override
	public void OnCase(WordProcessingResult objResult) {
		
		boolean bTarget = Boolean.valueOf(objResult.sWord);		

	}
	
	class InspectWordList implements Runnable
	{
		String m_strWord = "";
		InspectWordList(String word)
		{
			m_strWord = word;
		}
		
		@Override
		public void run() {
			
			// Does nothing unless the core is initialized and no word is being edited, in which
			// case the word is dropped.
			if(m_RalveNex.IsInitialized() && !m_RalveNex.m_IWPCB.isEditingAWord())
			{
				RemoteTextConnector.getInstance().sendingWordToRemoteEditor(m_strWord, false, getClass().toString()); 
				String[] words = new String[1];
				words[0] = m_strWord;
				try {
					m_ScreenManager.openDisplaySessionForView("word.list"); 
					renderWordList(Arrays.asList(words), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	}



	private void CommonOnUp() 
	{

		UrgentSharedData.sm_CurrentTouch = null; 
		UrgentSharedData.mimimizeDrawing(); 
		UrgentSharedData.sm_ViewCollection.setInvalidate();
	}  



	/**
	 * Both values scale with the average resolution; at 1.5 the radius is 45 and the level 22.5.
	 * On failure the previous values stay.
	 */
	private void InitMotionControlParams()
	{
		try
		{
		 
			m_RalveNex.m_IMotionProcessor.setCenterRadius(30f * CDisplay.getInstance().getAverageResolution());
			m_RalveNex.m_IMotionProcessor.setLevel(15f * CDisplay.getInstance().getAverageResolution());
		}
		catch(Exception e)
		{
			 
		}
	}

	void SwitchTransparency(String state) 
	{

		MakeKeyboardLightlyTransparent();
		UrgentSharedData.sm_ViewCollection.setInvalidate();

	}



	/**
	 * Sizes are cached in statics shared by all instances; 0 means not yet known, so a failed
	 * decode is retried on the next call.
	 */
	static int smallBmpHeight_ = 0;

	static int largeBmpHeight_ = 0;

	static int smallBmpWidth_ = 0;

	static int largeBmpWidth_ = 0;


	int GetSmallSize() {

		if( smallBmpHeight_ == 0 )

			smallBmpHeight_ = DetectBitmapHeight( R.drawable.chars_small );

		return smallBmpHeight_;

	}



	int GetLargeSize() {

		if (largeBmpHeight_ == 0) {

			largeBmpHeight_ = DetectBitmapHeight(R.drawable.chars);

		}

		return largeBmpHeight_;

	}





	int GetSmallWidth() {

		if( smallBmpWidth_ == 0 )

			smallBmpWidth_ = DetectBitmapWidth( R.drawable.chars_small );

		return smallBmpWidth_;

	}



	int GetLargeWidth() {

		if (largeBmpWidth_ == 0) {

			largeBmpWidth_ = DetectBitmapWidth(R.drawable.chars);

		}

		return largeBmpWidth_;

	}





	private int DetectBitmapHeight(int resourceID)
	{

		int result = 0;



		Resources r = AppContextHolder.get().getResources();

		if( r != null )

		{

			Bitmap bMap = BitmapFactory.decodeResource(r, resourceID );

			if( bMap != null )

			{

				result = bMap.getHeight();

			}

		}



		return result;

	}



	private int DetectBitmapWidth(int resourceID)
	{

		int result = 0;



		Resources r = AppContextHolder.get().getResources();

		if( r != null )

		{

			Bitmap bMap = BitmapFactory.decodeResource(r, resourceID );

			if( bMap != null )

			{

				result = bMap.getWidth();

			}

		}



		return result;

	}



	/**
	 * False for null or empty text; true only when every character is a letter.
	 */
	private boolean CheckForLetters(String s)
	{

		if( s == null || s.length() == 0 )

			return false;



		boolean b = true;

		for( int i = 0; i < s.length(); i++ )

		{

			if( !Character.isLetter(s.charAt(i)) )

			{

				b = false;

				break;

			}

		}



		return b;

	}



	boolean SpaceAfterCursorIsDetected()  
	{

		// Reads up to two characters after the cursor; with fewer than two available the result is
		// true without checking.
		CharSequence s = getCurrentInputConnection().getTextAfterCursor(2, 0);

		boolean result = false;

		if (s.length() > 1)
		{
			result = s.charAt(0) == ' ';
		}
		else

			result = true;





		return result;

	}



	/**
	 * Fills beforeCursor[0] with up to ten preceding characters; with no connection or on an
	 * exception it stays unset and the result is false.
	 */
	boolean SpaceBeforeCursorIsDetected(CharSequence[] beforeCursor)
	{
		boolean result = false;
		try
		{			
			if (getCurrentInputConnection() == null)
				return result;


			CharSequence s = getCurrentInputConnection().getTextBeforeCursor(10, 0);

			if (CoreFacade.DEBUG_PRINT.USE_LOG) 
				CLog.d("debug.commit", " s = {" + s + "}");		
			int len = s.length();
			if (len > 0) 
			{				
				result = s.charAt(len - 1) == ' ';
			}
			else
				result = false;

			beforeCursor[0] = s;
		}
		catch(Exception e)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.exception", "236 Message = " + e.getMessage());
		}

		return result;
	} 




	/**
	 * True only when sWord is empty or starts with a space and sBefore has at least two characters
	 * ending in '.', '?', '!' or newline. Example: "Hi." with " " gives true. sWord must not be
	 * null.
	 */
	boolean ShiftBecauseUpperAndBlank(String sBefore, String sWord) 
	{

		boolean result = false;



		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("SHIFT", "text before cursor= [" + sBefore + "]");		

		if (sBefore != null) 
		{



			int len = sBefore.length();
			if (sWord.length() > 0) 
			{

				result = sWord.charAt(0) == ' ';

			}
			else
				result = true;

			if (result) 
			{
				result = len > 1;
			}

			if (result) 
			{

				char c = sBefore.charAt(len - 1);

				result = (c == '.' || c == '?' || c == '!' || c == '\n');

			}

		}



		return result;

	}





	/**
	 * True only when the character before the cursor is neither a space nor a newline and at least
	 * one character follows the cursor.
	 */
	boolean CursorInsideWord() 
	{


		boolean result = false;


		if (getCurrentInputConnection() == null)
			return false;


		CharSequence s = getCurrentInputConnection().getTextBeforeCursor(1, 0);

		if (s != null && s.length() > 0) 
		{
			result = s.charAt(0) != ' ' && s.charAt(0) != '\n';
		}

		if (!result)

			return result;

		if( CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.trace", CoreFacade.DEBUG_PRINT.Format("SpaceBeforeCursorIsDetected->[%s]", s));



		result = false;

		s = getCurrentInputConnection().getTextAfterCursor(1, 0);

		if (s!= null && s.length() > 0) 
		{
			result = true;
		}

		if( CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.trace", CoreFacade.DEBUG_PRINT.Format("SpaceAfterCursorIsDetected->[%s] => [%s]", s, Boolean.toString(result)));



		return result;
	}




	private void FinalizeWP(String trace)
	{		
		try
		{
			m_RalveNex.m_ICoreGate.FinalizeWP(trace);
		}
		catch(Exception e)
		{
			 
		}
	}

	private boolean sendSpace(boolean bHandled, int frame_id) throws Exception 
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("shimi11", "in spaceHandler isEditingAWord = " + m_RalveNex.m_IWPCB.isEditingAWord());
		
		try
		{

			if (!m_RalveNex.m_IWPCB.isEditingAWord())
			{
				
				if(m_RalveNex.m_IWPCB.get_Shift("spaceHandler"))
				{
					m_RalveNex.m_IWPCB.UnShift("AD 9527");
				}
				
	 
				CharSequence last = m_IRemoteTextConnection.getLastRemoteCharacters(2);			
						
				
				// If fewer than one character comes back, charAt(len - 1) below throws and is
				// caught, so the chain is simply not broken.
				int len = last.length();				
				m_IFinishComposing.exec(new String[] { " " , "sendSpace.noProc" });
				m_RalveNex.m_ICoreGate.FinalizeWP("sendSpace 1");
				try
				{
					// A space directly before the one just committed breaks the core's word chain.
					if(last.charAt(len - 1) == ' ')
					{				
						m_RalveNex.m_IWPCB.BreakChain();				
					}
				}
				catch(Exception e)
				{
					e.printStackTrace(); 
				}
				
				// The symbols bar is hidden only when the counter is exactly 1 before this
				// decrement; it keeps counting down below zero on later spaces.
				if (  m_iSymbolsViewLifeScores == 1)
				{
					m_ScreenManager.hideView("bar.symbols");
				}				
				
				m_iSymbolsViewLifeScores--;
				DismissColorPickerView();			
				return bHandled;
			}			
			
			
			
			PreciseHalfKBView view = (PreciseHalfKBView)m_ScreenManager.hideView("symbol.min.half.view");
			if (view != null)
			{				
				view.reset();
			}
 

						
			if (m_selectCandidates != null)
			{
				String word  = m_selectCandidates.getSelectedWord();
				if ( CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("shimi", CoreFacade.DEBUG_PRINT.Format("TryHook->[%s]", word)); 			

				new SelectWordLoopbackJob(word + " ", true).run();
			   	m_RalveNex.m_ICoreGate.keepUndo();
 
				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("UNDO", CoreFacade.DEBUG_PRINT.Format("spaceHandlerWord->[%s]", word));
		
			}	
			 
			UrgentSharedData.sm_ViewCollection.setInvalidate();

			
			targetWord_ = "";
			bHandled = true;



			DismissColorPickerView();
		}
		finally
		{
			backToNormalLayout(false);
			terminateWPSession(false, true);
			DismissColorPickerView();
		}

		return bHandled;
	}

	 //sync with core
	public void backToNormalLayout(boolean bSyncShift)  throws ReflectedClass.CallExceptionWrapper
	{		
		
		try
		{
			m_IScreenManager_dismissPrecise.exec();
		} 
		catch (ReflectedClass.CallExceptionWrapper e1)
		{
			e1.printStackTrace();
		}	

		UIState state = (UIState)m_IUIState.get();
		// Only modes other than letters, numpad1 and emoticons are switched back to letters.
		if( ! state.getMode().equals( UIState.mode.letters) &&	 !  state.getMode().equals( UIState.mode.numpad1)  &&
		    !state.getMode().equals(UIState.mode.emoticons))
		{		
			boolean bCaps;
			state.setMode( UIState.mode.letters);
			// A case of none is resolved to upper when either caps or shift is on in the core,
			// otherwise lower.
			if(state.getCase().equals( UIState.l_case.none))
			{
				bCaps = (m_RalveNex.m_IWPCB.get_Caps()
						|| m_RalveNex.m_IWPCB.get_Shift("switch_l")); 
				
				
					if(bCaps)
					{
						state.setCase(UIState.l_case.upper);
					}
					else
					{
						state.setCase(UIState.l_case.lower);
					}
			}
			try
			{
				m_IRebuildState.exec();
			} catch (Exception e)
			{
			 
			}			
		}		
		
		
		if (bSyncShift)
		{	
			try 
			{				
				boolean bUpper = m_RalveNex.m_IWPCB.isCapitalCase();
				synchronizeShift(bUpper);
			} catch (Exception e)
			{				
				e.printStackTrace();
			}
		}
		
		// The screen manager is restored even when no mode change was needed.
		m_ScreenManager.restore(m_ScreenManager.RESTORE_FROM_TO_NORMAL);
	}

	
	private void synchronizeShift(boolean upper) throws Exception
	{
		UIState.l_case aCase = m_uiStateBuilder.getUiState().getCase();
		
		UIState.l_case newCase = upper? UIState.l_case.upper : UIState.l_case.lower;
		
		// A case of none is left untouched; the main views are refreshed either way.
		if(!aCase.equals( UIState.l_case.none))
		{
			m_uiStateBuilder.getUiState().setCase(newCase);
			m_uiStateBuilder.Rebuild();
		}
		
		m_ScreenManager.refreshMainViews();

	}
	

	/**
	 * Always reports the event as handled; any failure, including Errors, is only printed.
	 */
	private boolean backspaceHandler(MotionControlBase.MotionVector touch, boolean bHandled, int iSector, String label)
			throws Exception 
	{

		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("shimi8", " in backspaceHandler iSector = " + iSector + " getCurrentSector = " + touch.getCurrentSector() + " label = " + label);




		try 
		{


			sendBackspace("backspace handler");


			// The touch's channel is marked dummy after the backspace has been sent.
			m_RalveNex.m_ICoreGate.MarkVectorAsDummy(touch.getChannel());

		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// Cleared even after BackspaceWhenNotEditing set it, so the flag is true only while
			// the remote backspace call runs.
			m_bGetBack = false;
		}
		return true;

	}

	private void sendBackspace(String label) throws Exception
	{
		
		m_ScreenManager.hideView("addword.to.dictionary");

		String strAdditional = (String) this.m_IMonkeyWordDisplayMinusChar.exec();

	 
		boolean bIsEditing = m_RalveNex.m_IWPCB.isEditingAWord();	

		// One case entry is removed before branching, whether or not a word is being edited.
		CaseTrailer.removeCase(1);		
 
		if (bIsEditing) 
		{			
			if(bIsEditing)
			{				
				new BackspaceCaseTrailer(m_selectCandidates.getSelectedWord());				
				this.m_RalveNex.ProcessResponse(m_RalveNex.m_IWPCB.backspace());					
				String strMonkey = m_selectCandidates.getMonkeyWord();
				if(strMonkey == null || strMonkey.length() == 0)
				{
					if(m_RalveNex.m_IWPCB.get_Shift("backspaceHandler"))
					{
						m_RalveNex.m_IWPCB.UnShift("AC 9560");
					}					
					DismissWordsRendering("from spaceHandler");
				}

				if (!m_RalveNex.m_IWPCB.isEditingAWord()) 
				{
					m_lastCommitReason = -1;					
				}				
			}


			else
			{		
				new Handler().post(new InspectWordList(strAdditional));
			}			
		}
 		else //  bIsEditing == false
		{
			// Outside a word, the last commit reason is reset and the chain broken before the
			// remote backspace is sent.
			m_lastCommitReason = -1;
			m_RalveNex.m_IWPCB.BreakChain();			
			DismissWordsRendering("from spaceHandler");
			
			BackspaceWhenNotEditing(true);
			
			if (m_IBlindSymbolTrailer != null)
				m_IBlindSymbolTrailer.back(m_IAdditionalBackSpaceHandler==null?false:true );
			
			if (m_IAdditionalBackSpaceHandler != null)
			 
				m_IAdditionalBackSpaceHandler.backspace(RemoteTextConnector.getInstance().isPasswordField(),null,null);
			
		}
		
		
		
		DismissColorPickerView();
	}

	private boolean BackspaceWhenNotEditing(boolean bHandled) throws Exception
	{			
		m_bGetBack = true;
		
		m_IBackspace.exec();
		
		return bHandled;
	}

	// Returns the trailing run of legal characters, or null when the last character is illegal.
	private String ValidateLeftwardGrabbedText(String sText) 
	{

		int len = sText.length();

		int i;

		int iIllegal = -1;

		for (i = len - 1; i >= 0; i--) 
		{

			char c = sText.charAt(i);

			// Characters the core rejects still count as legal here when they are a newline or a
			// tab, so a grab can span line breaks. Example: "a,bc" with ',' illegal gives "bc";
			// all-legal text is returned whole; empty text gives null because -1 equals len - 1.
			boolean bGood = m_RalveNex.m_IWPCB.isLegalChar(c);
			if (bGood || c == '\n' || c == '\t') 
			{

				bGood = true;
			} 
			else 
			{

				if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("GRABBING", "in TryGrabWords illegal char " + c);

				iIllegal = i;

				break;

			}

		}



		String sTrimmedByIllegal = null;

		if (iIllegal != len - 1) 
		{

			sTrimmedByIllegal = sText.substring(iIllegal + 1);

		}



		return sTrimmedByIllegal;



	}



	/**
	 * Drops only NUL characters; "ab\0c" becomes "abc".
	 */
	String ExtractSymbolsFromWord(String sWord) 

	{

		String result = "";



		int len = sWord.length();

		for (int i = 0; i < len; i++) 
		{

			char ac = sWord.charAt(i);

			if (ac != 0) {

				result += ac;

			}

		}

		return result;

	}
		


	private boolean switchLang()
	{

		LangDialog langdialog = LangDialog.getInstance();
		langdialog.FastSwitch(new LanguageSelected());

		return true;
	}



	private boolean voiceInput() {

		Intent VoiceCallbackIntent = new Intent(this, VoiceCallback.class);




		VoiceCallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);	

		VoiceCallbackIntent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);

		VoiceCallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(VoiceCallbackIntent);


		return true;

	}

	private void tryEraseSymbol() 
	{ 
		
		RemoteTextConnector.getInstance().backSpace();
	}
	

	public void ResetKeyboard() 

	{



		// The precise lock is released before the mode buttons are redrawn.
		UrgentSharedData.sm_StateDescription.setPreciseLock(false, "ResetKeyboard");
		UrgentSharedData.sm_StateDescription.LockPreciseKeyboard(false);
		ControlImageOnModeButtons();
		 

	}

	/**
	 * True whenever the screen manager is showing; the color picker only affects logging.
	 */
	boolean isOnline()
	{
		boolean bResult = false;

		if( m_ScreenManager.isShowing() )
		{
			if (m_colorPicker != null)
			{
				bResult = true;

				if( CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.hkey", CoreFacade.DEBUG_PRINT.Format("ON LINE COLOR PICKER "));


			}
			else
			{
				bResult = true;
			}

		}

		return bResult;
	}

	final static Boolean LOG_SEQUENCE = false;

	@CallRef(callID = "Config.Calls.display.update")
	IDynamicAction m_IUpdateDisplay;
	@CallRef(callID = "Calls.ScreenManager.isRemote")
	IDynamicAction m_IsRemoteCursor;
	@CallRef(callID = "Calls.ScreenManager.stopRemoteCursor")
	IDynamicAction m_IRemoteCursorOff;

	@propertyRef(sharingID = "UIState.Language")
	IDynamicProperty m_IUIBuildLanguage;

	private void EndUISession()
	{
		SKApplication.getInstance().grabSharedKey("WP_STATE_SAVE");

		CloseUISession();
		requestHideSelf(0x0B);
	}

	@Override
	public boolean onKeyUp(int iKeyCode, KeyEvent event)
	{
		boolean bReturn = true;

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.hkey", " in onKeyUP iKeyCode=" + iKeyCode);

		// Only a Back key that went down through onKeyDown (which always starts tracking) and was
		// not cancelled is handled here. Such a key is reported as consumed even when offline or
		// when a step fails.
		if (iKeyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
				&& !event.isCanceled())
		{
			boolean bOnline = isOnline();
			try
			{
				if (bOnline)
				{
					UIState uiState = m_uiStateBuilder.getUiState();
					// Each Back press undoes one level, in this order: invisible keyboard,
					// non-letter mode, colour picker, precise typing, remote cursor, then layer
					// and session.
					if (uiState.getVisibility().equals(UIState.visibility.invisible))
					{
						impToggleInvisible();
					}
					else if (!uiState.getMode().equals(UIState.mode.letters))
					{
						// Posted to a Handler on the current thread's looper, so the rebuild runs
						// after this key event has returned.
						new Handler().post(new backToLetters(uiState));
					}
					else
					{
						try
						{
							if (m_colorPicker != null)
							{
								DismissColorPickerView();
								// The colour picker is dismissed and key colours saved; the rest
								// of the Back handling is skipped for this press.
								return bReturn;
							}
						}
						catch (Exception ex)
						{

						}

						if (m_ScreenManager.isPreciseTyping())
						{
							m_ScreenManager.togglePreciseMiniHalfKB(-1);
						}
						else
						{
							try
							{
								Boolean bR = (Boolean) m_IsRemoteCursor.exec();
								if (bR)
								{
									m_IRemoteCursorOff.exec();
									return bReturn;
								}
							}
							catch (Exception ex)
							{

							}

							try
							{
								// Layer 1 is dropped to 0 and the precise lock cleared before the
								// session closes.
								if (m_RalveNex.m_ICoreGate.getLayer() == 1)
								{
									WrapChangeLayer(0, 0, "onKeyUp");
									if (CoreFacade.DEBUG_PRINT.USE_LOG)
										CLog.d("debug.switch", "onKeyUp.Layer 0->1");
									UrgentSharedData.sm_StateDescription
											.setPreciseLock(false,
													"TryHook case3,case1");
								}

								// The same key is sent before and after CloseUISession, each time
								// only if a transmitter is set.
								if (m_IExternalTextTransmitter != null)
									m_IExternalTextTransmitter.sendKey(121);
								m_bHWScreenOff = false;
								CloseUISession();

								if (m_IExternalTextTransmitter != null)
									m_IExternalTextTransmitter.sendKey(121);
							}
							catch (Exception ex)
							{

							}
						}
					}
				}
			}
			catch (Exception ex)
			{

			}
		}
		else
		{
			// Other keys, and untracked or cancelled Back keys, go to the base class; they are
			// reported as not handled whatever super returns.
			super.onKeyUp(iKeyCode, event);
			bReturn = false;
		}

		return bReturn;

	}

	/**
	 * Resets the UI to lower-case letters. A failed rebuild is printed, and all views are still
	 * invalidated.
	 */
	static class backToLetters implements Runnable
	{

		UIState uiState;

		backToLetters(UIState uiState)
		{
			this.uiState = uiState;
		}

		public void run()
		{
			uiState.setMode(UIState.mode.letters);
			uiState.setCase(UIState.l_case.lower);

			UIStateBuilder uiStateBuilder = SKApplication.getInstance()
					.getUIStateBuilder();

			try
			{
				uiStateBuilder.Rebuild();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}

			View[] allViews = SKApplication.getInstance().getUIStateBuilder()
					.getViews();
			for (View view : allViews)
				view.invalidate();
		}
	}

	int mBallance;

	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event)
	{
		boolean bReturn = false;

		// Tracking every key down is what lets onKeyUp accept the Back key.
		event.startTracking();

		if (isOnline() == false)
		{
			// Counts key downs while offline; the count is only read by the online log line.
			mBallance++;

			super.onKeyDown(iKeyCode, event);

		}
		else
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.hkey", CoreFacade.DEBUG_PRINT
						.Format("DOWN ON LINE %d", mBallance));

			bReturn = super.onKeyDown(iKeyCode, event);
		}
		return bReturn;

	}

	public void onKey(int primaryCode, int[] keyCodes)
	{

	}

	public void onPress(int primaryCode)
	{

	}

	public void onRelease(int primaryCode)
	{

	}

	public void onText(CharSequence text)
	{

	}

	public void swipeDown()
	{
	}

	public void swipeLeft()
	{
	}

	public void swipeRight()
	{
	}

	public void swipeUp()
	{
	}

	/**
	 * Sends a down and up pair for one key; sends nothing when there is no input connection.
	 */
	void SendKeyClick(int iCode)
	{
		InputConnection ic = getCurrentInputConnection();
		if (ic != null)
		{
			KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, iCode);
			ic.sendKeyEvent(keyEventDown);

			KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, iCode);
			ic.sendKeyEvent(keyEventUp);

		}

	}

	/**
	 * True for an empty string; only ' ' counts as blank. Throws on null.
	 */
	private boolean fullBlanks(String sW)
	{
		int length = sW.length();

		for (int i = 0; i < length; i++)
		{
			if (sW.charAt(i) != ' ')
				return false;
		}
		return true;
	}

	@Override
	public void onStartInput(EditorInfo ei, boolean bRestart)
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("override", " in onStartInput");

		super.onStartInput(ei, bRestart);

	}

	@Override
	public void onUpdateSelection(int iOldStart, int iOldEnd, int iNewStart,
			int iNewEnd, int iCandidatesStart, int iCandidatesEnd)
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.ime.show", " in onUpdateSelection");

		try
		{
			// The new range is passed before the old one, the reverse of this callback's parameter
			// order.
			sm_InputMethodInterface.newSelection(iNewStart, iNewEnd, iOldStart,
					iOldEnd);

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.grab", CoreFacade.DEBUG_PRINT.Format(
						"new Selection %d %d %d %d", iNewStart, iNewEnd,
						iOldStart, iOldEnd));
		}
		catch (Exception ex)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.exception", "253 Message = " + ex.getMessage());
		}

		// The base class is skipped while full-screen escape is forced.
		if (UrgentSharedData.sm_bForceEscapeFullScreen == false)
		{
			super.onUpdateSelection(iOldStart, iOldEnd, iNewStart, iNewEnd,
					iCandidatesStart, iCandidatesEnd);
		}
	}


	@Override
	public void onUpdateExtractedText(int iToken, ExtractedText et)
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("override", " in onUpdateExtractedText ");

		sm_InputMethodInterface.UpdateTextMonitor(et, iToken);

		if (isFullscreenMode_int() && m_ExtractText != null)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.screen", "UpdateExtractedText ");

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.extract", "Update extracted text");

			m_ExtractText.setExtractedText(et);
		}

		if (RemoteTextConnector.getInstance().isWordProcessingRelevant() == false)
		{
			String sDisplayText = m_observerText.getTextMonitor().text
					.toString().trim();

			int lenmeOne = sDisplayText.length();
			// Needs more than two characters after trimming, so "a>," (length 3) triggers and a
			// bare ">," does not.
			if (lenmeOne > 2)
			{
				char chLast = sDisplayText.charAt(lenmeOne - 1);
				char chBeforeLast = sDisplayText.charAt(lenmeOne - 2);

				// text ending with ">," closes the running word processing
				if (chLast == ',' && chBeforeLast == '>')
				{
					try
					{
						m_RalveNex.m_ICoreGate
								.FinalizeWP("On updated text");
						DismissWordsRendering("On updated text");
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}

				}
			}
		}
	}

	public View onCreateInputView()
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.ime.show", " in onCreateInputView");

		if (isDebugMode)
			;

		try
		{
			// The steps run in this order: enumerate the root, init the controller, connect UI
			// units, then return the shared main view.
			Enumerate(m_root);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		if (LOG_SEQUENCE)
			Log.d("sequence", "onCreateInputView");

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.im.show",
					"<<<<<<<<<CREATE INPUT VIEW->InitControllerInstance()=");


		InitControllerInstance("onCreateInputView");

		InitConnectUIUnits();

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.im.show", CoreFacade.DEBUG_PRINT.Format(
					"<<<<<<<<<CREATE INPUT VIEW->InitControllerInstance()=[%s]",
					String.valueOf(UrgentSharedData.sm_ViewCollection.m_MainView)));

		return UrgentSharedData.sm_ViewCollection.m_MainView;


	}

	long m_lastConfigChange;
	boolean m_bHWScreenOff = false;

	RemoteTextConnector m_observerText = RemoteTextConnector.getInstance();
	boolean m_bInputSettings_stayWP = false;
	private InputFieldCallback.DeleteCurrentWordDialog m_dlgDeleteWord;

	SaveRestoreInterruptedUISession m_saveRestoreUI;
	WordProcessingResult m_LastAmbResult;

	WordProcessingResult m_LastPreResult;
	boolean m_bActThisOnDraw;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("override", " in onConfigurationChanged");
		try
		{
			// Additional views are kept and the session snapshot made before super handles the
			// change.
			m_ScreenManager.keepAdditionalViews();

			m_saveRestoreUI = new SaveRestoreInterruptedUISession();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		super.onConfigurationChanged(newConfig);

		if (m_dlgDeleteWord != null)
			m_dlgDeleteWord.dismiss();
		try
		{
			m_IUpdateDisplay.exec();
		}
		catch (ReflectedClass.CallExceptionWrapper ex)
		{
			ex.printStackTrace();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		WindowManager.LayoutParams lp = Parent.getAttributes();
		// The IME window is set to height 1 at y 0 here; it is handed back to the screen manager
		// at the end of this method.
		lp.height = 1;
		lp.y = 0;
		Parent.setAttributes(lp);

		// Records whether the screen manager was showing when the configuration changed.
		if (m_ScreenManager.isShowing())
			m_bActThisOnDraw = true;
		else
			m_bActThisOnDraw = false;

		try
		{
			m_lastConfigChange = System.currentTimeMillis();

			try
			{
				UIStateBuilder uiStateBuilder = adaptState(newConfig, false);
				View[] allViews = uiStateBuilder.getViews();
				for (View view : allViews)
					view.invalidate();
				m_WordsRenderer = null;

				RemoteTextConnector.getInstance().onConfigurationChanged();

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			// Runs even without an open picker, so key colours are saved on every configuration
			// change.
			DismissColorPickerView();

			m_ScreenManager.keepAdditionalViews();

		}
		catch (Exception ex)
		{

		}

		// Set after every configuration change, whether or not the steps above failed.
		m_bInputSettings_stayWP = true;
		m_ScreenManager.setIMEWindow(Parent, "onConfigurationChanged");
	}

	/**
	 * Updates orientation and language on the shared UI state, rebuilds it, and derives the
	 * wrapping size from the display size.
	 */
	private UIStateBuilder adaptState(Configuration newConfig, boolean bInitial)
			throws Exception
	{
		UIStateBuilder uiStateBuilder = SKApplication.getInstance()
				.getUIStateBuilder();
		// Landscape is the default. A configuration that is not portrait, or equal display sides,
		// yields landscape.
		UIState.orientation or = UIState.orientation.landscape;
		if (newConfig != null)
		{
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				or = UIState.orientation.portrait;
		}
		else
		{
			// no configuration given: derive orientation from the display size
			if (UrgentSharedData.sm_iDisplayHeight > UrgentSharedData.sm_iDisplayWidth)
				or = UIState.orientation.portrait;
		}

		m_ScreenManager.onConfigurationChange(
				UrgentSharedData.sm_iDisplayWidth,
				UrgentSharedData.sm_iDisplayHeight);


		UIState uiState = (UIState) m_IUIState.get();

		uiState.setOrientation(or);
		// Fixed language id used when no current language is set.
		String strLang = "usq";
		if (UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage != null)
		{
			try
			{
				strLang = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_sID;
			}
			catch (Exception ex)
			{

			}
		}

		// The language is set before the rebuild so the rebuild picks it up.
		m_IUIBuildLanguage.set(strLang);

		m_IRebuildState.exec();

		float fWidthPercentage = uiState.getWidth();
		// A negative width means full width. Height is not clamped.
		if (fWidthPercentage < 0)
			fWidthPercentage = 100;

		float fHeightPercentage = uiState.getHeight();
		// Truncated to int: display 1080 at 50% gives 540, at -1 gives 1080; height 1920 at 40%
		// gives 768.
		UrgentSharedData.sm_iWrappingWidth = (int) (UrgentSharedData.sm_iDisplayWidth
				* fWidthPercentage / 100);
		UrgentSharedData.sm_iWrappingHeight = (int) (UrgentSharedData.sm_iDisplayHeight
				* fHeightPercentage / 100);

		return uiStateBuilder;
	}

	/**
	 * Two fifths of display width; with GetBarDisp it covers the width, e.g. 1081 gives 432 and
	 * 648.
	 */
	int GetBarWidth()
	{
		return (UrgentSharedData.sm_iDisplayWidth * 2 / 5);
	}

	int GetBarDisp()
	{
		return (UrgentSharedData.sm_iDisplayWidth * 3 / 5);
	}

	private boolean pressComma()
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("shimi4", "in b long ");
		// The comma is committed as the end of the composition; word rendering is then dismissed
		// and the chain broken.
		RemoteTextConnector.getInstance().finishComposeAndCommit(",",
				"pressComma");
		DismissWordsRendering("SpecViewProcess LongPress");
		m_RalveNex.m_IWPCB.BreakChain();


		return true;

	}

	private boolean pressDot()
	{
		terminateBySymbol('.');
		return true;
	}

	private boolean pressEnter()
	{
		// The pending composition is committed before Enter reaches the target.
		RemoteTextConnector.getInstance().finishComposeAndCommit(null,
				"press enter");

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("shimi4", "in top short ");
		SendENTERToTarget();
		DismissWordsRendering("m_RightBarListener");
		setMoreViewsGone();

		return true;
	}

	private void UpdateDraw()
	{
	}

	private void pulseCaps()
	{
		UIStateBuilder uiStateBuilder = SKApplication.getInstance()
				.getUIStateBuilder();

		// Caps lock is toggled only in letters mode.
		if (uiStateBuilder.getUiState().getMode() == UIState.mode.letters)
		{
			boolean l_bCapsLock = m_RalveNex.m_IWPCB.get_Caps();
			m_RalveNex.m_IWPCB.CapsLock(!l_bCapsLock);
		}
	}

	/**
	 * In letters mode a long press toggles caps lock and a short press pulses shift and rebuilds.
	 * In other modes it does nothing. It always returns true.
	 */
	private boolean pressShift(boolean isLongPress_)
	{
		UIStateBuilder uiStateBuilder = SKApplication.getInstance()
				.getUIStateBuilder();

		if (uiStateBuilder.getUiState().getMode() == UIState.mode.letters)
		{
			if (true == isLongPress_)
			{
				boolean l_bCapsLock = m_RalveNex.m_IWPCB.get_Caps();
				m_RalveNex.m_IWPCB.CapsLock(!l_bCapsLock);
				// The keys take the new case (shift XOR caps), as after a letter.
				m_TouchActionProcessor.handleCaseChangeAsynch();
			}
			else
			{
				pulseShift();

				try
				{
					uiStateBuilder.Rebuild();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return true;

	}

	void DismissBarsView()
	{
		try
		{
			setMoreViewsGone();
		}
		catch (Exception ex)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.exception", "259 Message = " + ex.getMessage());
		}

		UrgentSharedData.sm_StateDescription.ResetSpecialSymbolsMode();
	}

	private void DismissColorPickerView()
	{
		try
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.wordsview",
						"in DismissColorPickerView  m_ColorPicker_Pw = ");

			// A missing picker or a failed dismiss is ignored; the field is still cleared and the
			// colours saved.
			m_colorPicker.dismiss();
		}
		catch (Exception ex)
		{

		}
		m_colorPicker = null;

		UrgentSharedData.KeyColors.save(this);
	}

	private void DismissLongPressPopup(String label)
	{
		try
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("LongPress2", "in DismissLongPressPopup from " + label);

			UrgentSharedData.sm_ViewCollection.m_LongPressView
					.dismissHighlighting();
		}
		catch (Exception ex)
		{

		}
	}



	private void setMoreViewsGone()
	{
		try
		{
			// If hiding the menu throws, the symbols bar stays shown.
			m_ScreenManager
					.hideView("features.menu");
			m_ScreenManager
					.hideView("bar.symbols");
		}
		catch (Exception ex)
		{

		}

	}

	private void toggleSizeOfKeyboard()
	{
		new Handler().post(new ClearAndToggleSizeTask(this));
	}

	/**
	 * Opens the size menu when hidden, hides it when shown.
	 */
	final void toggleSizeOfKeyboardJob()
	{
		try
		{
			boolean isShown = m_ScreenManager
					.isPopupViewShown("keyboard.size.menu");

			if (isShown == false)
			{
				creaeteFullOptionsView();
			}
			else
				m_ScreenManager
						.hideView("keyboard.size.menu");

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	private void SetWordsViewVisible()
	{
		m_ScreenManager.getPopupView("word.list")
				.setVisibility(View.VISIBLE);

	}

	private void SetLangFlag()
	{
		try
		{
			UrgentSharedData.sm_ViewCollection.m_langFlag
					.setImageBitmap(UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_bmpFlag);
		}
		catch (Exception ex)
		{

		}

	}

	void RefreshWordViewContent(int role)
	{
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.words",
					CoreFacade.DEBUG_PRINT.Format(
							"RefreshWordsViewContent [%d]", role));


		WordProcessingResult walker;
		if (role == 2)
			walker = m_LastAmbResult;
		else if (role == 1)
			walker = m_LastPreResult;

		HashMap<Integer, TextView> l_CandidateViews = UrgentSharedData.sm_ViewCollection.m_CandidateViews;

		try
		{
			m_RalveNex.m_IWPCB.isSevereInDictionary(role);
		}
		catch (Exception ex)
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.exception", "262 Message = " + ex.getMessage());
		}


	}
	boolean m_bDirty = false;

	ConnectCallbacks m_ConnectCallbacks = new ConnectCallbacks();

	int lastCandiatesNumber_;
	int m_nCase;

	private boolean m_bIgnoreEditor;
	private View.OnLongClickListener m_BottomBarLongClickListener;
	private View.OnTouchListener m_BottomBarTouchListener;

	boolean m_bExtractShown;
	long m_lastFinishInput;
	ArrayList<ViewGroup> m_GroupToRemoveFrom;
	ArrayList<Integer> m_ToRemove;
	PopupWindow m_popExtract;

	// Clears the touched view's background and lets the event pass on
	class OnTouchHelp implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.setBackground(new ColorDrawable(0));
			return false;
		}

	}

	private Boolean CheckVisibilityForFields(boolean dependence) {
		// In advanced mode fields are always visible; otherwise dependence selects visibility when
		// precise mode is on (true) or off (false).
		Boolean visible = true;
		if (!UrgentSharedData.advanced) {
			boolean bPrecise = UrgentSharedData.sm_StateDescription.getPrecise();
			visible = dependence ? bPrecise : !bPrecise;
		}
		return visible;
	}

	@Override
	public boolean isExtractViewShown() {
		// isFullscreenMode always returns false, so this always returns false.
		return isFullscreenMode() && m_bExtractShown;
	}

	private void InspectCoreLoad() throws Exception {
		Log.d("core","Inspect coreloader");
		// Start the core only when it is neither loaded nor loading, so it is never initialized
		// twice.
		if (!m_ICoreLoader.isReady() && !m_ICoreLoader.isRunning())
		{
			Log.d("core","Inspect coreloader");
			m_ICoreLoader.initCore();
		}
	}

	@Override
	public boolean onEvaluateFullscreenMode() {
		boolean bFull = super.onEvaluateFullscreenMode();
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.ime.sscreen", "on evaluate fullscreen =" + bFull);
		// Always false, so the platform never switches to fullscreen; the value from super is only
		// logged.
		return false;
	}

	private boolean isLangNewUpdate() {
		if (UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage != null) {
			String langId = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.getId();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The stored value is a comma-separated list of language ids whose update is pending.
			String[] LanguageUpdate = prefs.getString("LanguageUpdate", "").split(",");
			for (int i = 0; i < LanguageUpdate.length; i++) {
				if (LanguageUpdate[i].equals(langId)) {
					SharedPreferences.Editor editor = prefs.edit();
					// Consumes the flag, so it reports true once per language: with "en,de," and
					// id "de" the stored value becomes "en,".
					editor.putString("LanguageUpdate",
							prefs.getString("LanguageUpdate", "").replace(langId + ",", ""));

					editor.commit();
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.languages",
								" in isLangNewUpdate = true  LanguageUpdate = " + prefs.getString("LanguageUpdate", ""));
					return true;
				}
			}
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.languages",
						" in isLangNewUpdate = false LanguageUpdate = " + prefs.getString("LanguageUpdate", ""));
			return false;
		} else {
			return false;
		}

	}

	void CleanUp() {

		// Return to layer 0 only when the core state reports a mode.
		if (m_RalveNex.m_ICoreGate.get_State().contains("mode")) {
			m_RalveNex.m_ICoreGate.ChangeLayer(0, false);
		}

		try {
			m_RalveNex.m_IWPCB.setExplictCorrection(-1, false);
		} catch (CoreFacade.UnknownProcessingException e1) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.exception", "297 Message = " + e1.getMessage());
		}

		try {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("Finaliz", " from clean");
			m_RalveNex.m_ICoreGate.FinalizeWP("CleanUp");
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.exception", "280 Message = " + e.getMessage());
		}
		try {
			TerminateCandidates();
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.exception", "281 Message = " + e.getMessage());
		}

		// Outside any try, so a failure in Reset reaches the caller; the steps above fail
		// independently.
		m_RalveNex.m_ICoreGate.Reset(255);

	}

	void TotalInvalidate() {
		try {
			DismissColorPickerView();
			dismissCyclers();
			
			// Returning here exits the whole method, so before the first session only the color
			// picker and cyclers are dismissed; nothing below runs.
			if (!sm_bInit)
				return;

			SKApplication.getInstance().grabSharedKey("WP_STATE");
			UrgentSharedData.sm_StateDescription.m_iSendWordCount=0;
			
			if(m_selectCandidates!=null)m_selectCandidates.clear();
			m_ScreenManager.closeDisplaySessionForView("word.list");
			m_ScreenManager.closeDisplaySessionForView("words.grid");
			m_PopupSync.FunctionalReset();
			
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			{
				CLog.d("debug.save.pos", "TOTAL INVALIDATE 1");
			}
			
			m_RalveNex.m_ICoreGate.EndOfSession();
			
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.load", "InitControllerInst...-> UrgentSharedData.GRANTS.sm_oWebGrantsController.Stop();");

			m_lastCommitReason=-1;
	
			try{
				m_ScreenManager.dismiss();
				// Each teardown step has its own try so one failure does not skip the rest.
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
				{
					CLog.d("debug.save.pos", "TOTAL INVALIDATE 2");
				}
				
				DismissWordsRendering("Close UI session");
			}
			catch(Exception ecc)
			{
	
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "284 Message = " + ecc.getMessage());
	
			}

			try {
				
				ResetKeyboard();

			} catch (Exception ecc) {

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception", "285 Message = " + ecc.getMessage());

			}
			try {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.editor",
							CoreFacade.DEBUG_PRINT.Format("@Call(2) ChangeLayer::ChangeLayer->[%d]", 0));
				m_RalveNex.m_ICoreGate.ChangeLayer(0);
				m_RalveNex.m_ICoreGate.FinalizeWP("TotalInvalidate");
				ResetCorrectionMode();
			} catch (Exception eee) {
			}

			// Reached only when the steps above succeed or catch their own errors; an exception
			// from the unguarded steps leaves sm_bInit set, though the unsubscribe and resets
			// below still run.
			sm_bInit = false;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.load", "@@@@@@@@ TotalInvalidate 3 sm_bInit=false;");
			sm_OutSink = null;
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.save.pos", "TOTAL_INVALIDATE_3");
		}
		catch(Exception eee)
		{
			
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			{
				CLog.d("debug.exception", "286 Message = " + eee.getMessage());
			}
			
		}

		try	{
			
			// Runs even when the block above threw.
			UrgentSharedData.GRANTS.sm_oWebGrantsController.Subscribe(null, AdaptingController.class);

		}catch(Exception ecc) {

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			{
				CLog.d("debug.exception", "287 Message = " + ecc.getMessage());
			}

		}

		UrgentSharedData.sm_StateDescription.forgetPersisted();

		m_nCase = -1;
		lastCandiatesNumber_ = 0;
		
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
		{
			CLog.d("debug.popups", "TOTAL INVALIDATE OVER");
		}
	}

	@Override
	public void onFinishInput() {
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("override", " in onFinishInput");
		// Take the monitor snapshot before endOfEditorMonitor so it outlives this editor.
		sm_InputMethodInterface.m_DefMonitor = m_observerText.getTextMonitor();
		m_observerText.endOfEditorMonitor();
		if (CoreFacade.DEBUG_PRINT.USE_LOG) {
			CLog.e("debug.im.show", "<<<onFinishInput>>>");
		}
		try{
			// The composing word is finalized only while a word is being edited and stayWP was not
			// requested.
			if(m_RalveNex.m_IWPCB.isEditingAWord()
			&& !m_bInputSettings_stayWP )m_observerText.finalizeComposing("");	
		}
		catch(Exception efc)
		{
			
		}
		// stayWP is one-shot: it is cleared at the end of every input.
		m_bInputSettings_stayWP=false;
		super.onFinishInput();
		m_lastFinishInput = System.currentTimeMillis();

	}

	private void TerminateSession() {

		try {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
			{
				CLog.d("debug.save.pos", "TOTAL INVALIDATE 1");
			}
			// Cleared before invalidation so the next session starts with the screen on.
			m_bHWScreenOff = false;
			// Invalidate the UI and word state before CleanUp and the core shutdown.
			TotalInvalidate();
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.exception", "290 Message = " + e.getMessage());
		}
		if (CoreFacade.DEBUG_PRINT.USE_LOG) {
			CLog.d("debug.bus", "Adapting.Hide");
		}
		try {

			CleanUp();
			m_bDirty = false;
			m_bIgnoreEditor = false;
			m_RalveNex.m_ICoreGate.ShutDown();
			if (CoreFacade.DEBUG_PRINT.USE_LOG) {
				CLog.d("debug.bus", "Adapting.Hide");
			}
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.exception", "291 Message = " + e.getMessage());
		}

	}

	@Override
	public boolean isFullscreenMode() {
		return false;
	}

	public boolean isFullscreenMode_int() {
		if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.screen", " in isFullscreenMode");
		// An external text transmitter always disables the internal fullscreen decision.
		if (m_IExternalTextTransmitter != null) {
			return false;
		}

		Configuration config = getResources().getConfiguration();
		boolean bFullScreen;

		try {
			if (UrgentSharedData.sm_bForceEscapeFullScreen) {

				bFullScreen = false;

			} else {

				bFullScreen = RemoteTextConnector.getInstance().isFullScreenRequest();
				
				// A fullscreen request is honoured only outside landscape.
				if(bFullScreen && config.orientation==Configuration.ORIENTATION_LANDSCAPE )
				{
					if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.screen", "Yes, full screen");
					bFullScreen = false;
				}
			}
		} catch (Exception e) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.exception", "292 Message = " + e.getMessage());
			bFullScreen = false;
		}
		return bFullScreen;
	}

	// On watch or wear devices makes the view tree transparent and collects the extract text views
	void Enumerate(View view) {
		if (SKApplication.getInstance().getUIStateBuilder().isWatchOrWear()) {
			try {
				View child = view;
				view.getLayoutParams();
				// The root gets a non-clickable transparent background; its children below are
				// made clickable.
				child.setOnTouchListener(new OnTouchHelp());
				child.setClickable(false);
				child.setBackground(new ColorDrawable(0));
				view.getParent();
				if (view.equals(m_root)) {
					m_root.setVisibility(View.GONE);
				}
				// Leaf views fail this cast, and the catch below is what ends the recursion for
				// them.
				ViewGroup group = (ViewGroup) view;
				int iChildren = group.getChildCount();
				for (int i = 0; i < iChildren; i++) {
					child = group.getChildAt(i);
					child.setOnTouchListener(new OnTouchHelp());
					child.setClickable(true);
					child.setBackground(new ColorDrawable(0));
					// Exact class match, so subclasses of ExtractEditText are not collected.
					if (child.getClass() == ExtractEditText.class) {
						// When several are found, the last one visited is kept.
						m_ExtractText = (ExtractEditText) child;
						// m_GroupToRemoveFrom and m_ToRemove are parallel lists: entry k holds the
						// parent group and the child index of the k-th ExtractEditText found.
						m_GroupToRemoveFrom.add(group);
						m_ToRemove.add(i);
					}
					Enumerate(child);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onEvaluateInputViewShown() {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.ime.show", " in onEvaluateInputViewShown");
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.popups", ">>> CREATE ON EVLUATE SHOWN");
		return super.onEvaluateInputViewShown();
	}

	void ToMinimalSize() {
		
	}

	private void ConnectBottomBar()
	{
		View obj=m_ScreenManager.getPopupView("bottom.bar");
		// Listeners are attached only when the popup view is a BottomBar.
		if( obj instanceof BottomBar )
		{
			
			View bottomBar=obj;
			bottomBar.setOnTouchListener(m_BottomBarTouchListener);
			bottomBar.setOnLongClickListener(m_BottomBarLongClickListener);
			bottomBar.invalidate();
		}
	}
	
	void createScreen(String label) throws Exception {

		Log.d("ShowSoftInput", "createScree from " + label);
		// Builds the screen only once; repeated calls while showing do nothing.
		if (!m_ScreenManager.isShowing()) {

			// The encoder can be set only after the core has finished loading.
			if (m_ICoreLoader.isReady()) {
				m_RalveNex.m_IWPCB.setExternalCharsEncoder(m_uiStateBuilder.getKeysOfCharacters());
			}

			UIState state = SKApplication.getInstance().getUIStateBuilder().getUiState();

			m_ScreenManager.display(state, label);
			SKApplication.getInstance().getUIStateBuilder().setStateListener(m_ScreenManager);
			
			ConnectBottomBar();
			handleSizeFromSettings();

			// Postponed work, callbacks and UI restore need an initialized core.
			if (m_RalveNex.IsInitialized()) {

				// A failing postponed load must not stop the callbacks and session restore below.
				try {
					m_posponedLoad.run();
				} catch (Exception e) {
				}

				m_ConnectCallbacks.run();
				
				if (m_ExternalListener.isConnected()) {

				}

				if (m_saveRestoreUI != null) {

					m_saveRestoreUI.activate();

				}

			}

		}
	}

	private void TryRestoreWordRendering()
	{

		if (m_RalveNex.IsInitialized()) {
			boolean bDisplay = m_ScreenManager.getDisplaySessionPermission("word.list");
			if (bDisplay) {
				try {
					boolean bSendToEdit = RemoteTextConnector.getInstance().isAWordGrabbed();
					if (m_RalveNex.m_IWPCB.isEditingAWord())
					{
						bSendToEdit = true;
					}

					if (bSendToEdit) {
						m_selectCandidates.getSelectedWord();
					}

					DismissWordsRendering("Try restore");

					renderWordList(m_selectCandidates.getExportList(), 1);

					String sWord = m_selectCandidates.getSelectedWord();

					// Inspections are scheduled only for a non-empty selected word.
					if ((bSendToEdit || sWord.length()!=0) && sWord.length()!=0) {

						// re-inspect the composing region a few times once the editor has settled
						Handler h=new Handler();

						// Three passes at 800, 1000 and 1200 ms; only the last one passes true and
						// forgets the restored state.
						h.postDelayed(new PosponedComposingRegionInspect(false), 800);
						h.postDelayed(new PosponedComposingRegionInspect(false), 1000);
						h.postDelayed(new PosponedComposingRegionInspect(true), 1200);

					}

				} catch (CoreFacade.UnknownProcessingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	class PosponedComposingRegionInspect implements Runnable
	{
		private boolean m_bForget;
		
		PosponedComposingRegionInspect(boolean bForget)
		{
			m_bForget = bForget;
		}
		@Override
		public void run()
		{
			// The same flag drives both arguments.
			m_observerText.restoreState(m_bForget,m_bForget);
		}
	}
	
	
	void CreateGlass(String src) throws Exception {
	}

	private void UpdateExtractTextOptins() {
		// Builds the extract UI only once; afterwards only the popup is redisplayed.
		if (m_popExtract == null) {
			handleExtractTextOptions();
		} else {

			DisplayExtractAsPopup(m_ExtractLayout, "UpdateExtractTextOptions");
		}
	}

	private void handleExtractTextOptions() {

		// Only when text is not routed to an external transmitter and no popup exists yet.
		if (m_IExternalTextTransmitter == null) {
			int loacation[] = new int[2];
			if (m_popExtract == null) {
				if (!isFullscreenMode_int()) {
					// Outside fullscreen the layout is cleared so nothing is displayed below.
					m_ExtractLayout = null;
					m_ExtractText = null;
				}

				else {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("screen.extract", " SETTING FULL SCREEN ");

					m_ExtractLayout = UrgentSharedData.sm_ViewCollection.m_popExtractLayout;
					if (m_ExtractText == null) {
						onCreateExtractTextView();
					}

				}

				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.extract", " m_Extract=" + m_ExtractLayout);
				if (m_ExtractLayout != null) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.extract", " createGlass :extract!-null");

					m_ExtractLayout.getLocationOnScreen(loacation);
					if (m_ExtractText != null) {

						// Binds the edit field to this service so it forwards input here.
						Invoke(ExtractEditText.class, m_ExtractText, "setIME", new Class[] { InputMethodService.class },
								new Object[] { this });

						m_ExtractText.setText(m_observerText.getTextMonitor().text);

						// The holder is emptied first so it holds only this edit field.
						UrgentSharedData.sm_ViewCollection.m_ExtractTextHolder.removeAllViews();
						UrgentSharedData.sm_ViewCollection.m_ExtractTextHolder.addView(m_ExtractText);
					}
					
					String sText = RemoteTextConnector.getInstance().getActionLabel();
					
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.extract", String.format(" button txt %s", sText));
					// Without an action label the button is hidden.
					if (sText != null) {
						UrgentSharedData.sm_ViewCollection.m_ExtractActionButton.setText(sText);
						UrgentSharedData.sm_ViewCollection.m_ExtractActionButton.setOnClickListener(new onActionButtonClick());
						UrgentSharedData.sm_ViewCollection.m_ExtractActionButton.setVisibility(View.VISIBLE);
					}

					else
					{
						UrgentSharedData.sm_ViewCollection.m_ExtractActionButton.setVisibility(View.GONE);
					}

					DisplayExtractAsPopup(m_ExtractLayout,"handleExtractTextOptions");
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.screen", "Display FlyingView>>>");

				}
			}
		}
	}
    IPrintngDecoration m_IPrintDecor = null;

    boolean m_bAPIPause = false;

    CreateScreenSchedule m_createScheduler = new CreateScreenSchedule();

    public void OnSpecialEditor(int iType)
    {
        m_RalveNex.OnSpecialEditor( iType );
    }

    @Override
    public void OnWordComplete(WordProcessingResult wpResult)
    {
    }

    public void OnWordComplete(String sWord)
    {
        m_RalveNex.EditWord(sWord);
    }

    public void OnHeldOperation(String sLetter, Boolean bShortTap)
    {
    }

    @Override
    public void OnUseWord()
    {
    }

    public void EditWord(String sWord)
    {
        m_RalveNex.EditWord(sWord);
    }

    @Override
    public void OnDeleteFromDictionary(WordProcessingResult wpResult)
    {
    }

    public void settingChanged(Object semantics, boolean bSetting)
    {
         // The value must be a Language, or the cast throws ClassCastException. The boolean
         // argument is ignored.
         m_ICoreLoader.changeLingualSource((Language) semantics);
    }

    public void HidePleaseYourSelf()
    {
        hideWindow();
    }

    public void ForceAddWord(String sWord)
    {
        m_RalveNex.ForceAddWord(sWord);
    }


    @Override
    public void OnCorrectionOptions(WordProcessingResult wpResult)
    {
    }

    public void run()
    {
    }

    // Sends directional key events matching the current motion sector.
    void SendEvent(int iAmount)
    {
        InputConnection ic = getCurrentInputConnection();

        // Sectors run counterclockwise from 1 (right) through 3 (up), 5 (left) and 7 (down). Even
        // sectors are diagonals and fill both slots. Any other value leaves both slots at -1, so
        // no key is sent.
        int iSect = m_RalveNex.m_IMotionProcessor.sector();

        int[] kc = new int[2];
        kc[0] = -1;
        kc[1] = -1;
        switch (iSect)
        {
            case 1:
                kc[0] = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
            case 2:

                kc[0] = KeyEvent.KEYCODE_DPAD_RIGHT;
                kc[1] = KeyEvent.KEYCODE_DPAD_UP;
                break;
            case 3:

                kc[0] = KeyEvent.KEYCODE_DPAD_UP;

                break;
            case 4:

                kc[0] = KeyEvent.KEYCODE_DPAD_LEFT;
                kc[1] = KeyEvent.KEYCODE_DPAD_UP;
                break;
            case 5:

                kc[0] = KeyEvent.KEYCODE_DPAD_LEFT;
               break;
            case 6:

                kc[0] = KeyEvent.KEYCODE_DPAD_LEFT;
                kc[1] = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
            case 7:

                kc[0] = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
            case 8:

                kc[0] = KeyEvent.KEYCODE_DPAD_RIGHT;
                kc[1] = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
        }

        // A zero or negative amount still moves one step.
        if( iAmount <= 0 )
        {
            iAmount = 1;
        }

         // All repeats of the first key go out before the second key starts. For example, sector 2
         // with amount 3 sends RIGHT three times, then UP three times.
         for( int i = 0; i<kc.length;i++ )
         {
             if( kc[i] >= 0 )
             {
                 KeyEvent ke = new KeyEvent(KeyEvent.ACTION_MULTIPLE, kc[i]);

                 // The same KeyEvent object is resent each time, with a 20 ms pause between sends.
                 // An interrupt is only logged, and the loop keeps going.
                 for (int y = 0; y < iAmount; y++) {
                     ic.sendKeyEvent(ke);
                     try { Thread.sleep(20); } catch (InterruptedException e) {
                         if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.exception","300 Message = " + e.getMessage() );
                     }
                 }
             }
         }
    }


    @Override
    public void ExecDefaultMode(WordProcessingResult wpResult)
    {
    }

    @Override
    public void ExecModeKeys(WordProcessingResult wpResult)
    {
    }


    private void ForgetRemainingAndAlerts()
    {
        // The print decoration and the core's alerts are dropped together.
        m_IPrintDecor = null;
        m_RalveNex.m_IWPCB.forgetAlerts();
        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.undo", CoreFacade.DEBUG_PRINT.Format("ForgetRemainingAndAlerts m_UndoPrint->null"));
    }

    @Override
    public void lockTouchAccess()
    {
        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("override", " in lockTouchAccess");
        // This flag stays set until unlockTouchAccess clears it.
        m_bPauseWorking = true;
    }

    @Override
    public void requestHide()
    {
        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("override", " in requestHide");

        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.locale", CoreFacade.DEBUG_PRINT.Format("RequestHide!!!"));
        // The UI session is closed before the framework is asked to hide the window.
        CloseUISession();
        requestHideSelf(InputMethodManager.HIDE_IMPLICIT_ONLY);
        UrgentSharedData.sm_StateDescription.m_EditConnection.windowHidden();
    }

    @Override
    public void requestDisplay(String sCause)
    {

        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("override", " in requestDisplay");

            try
            {
                // requestShowSelf is not public, so it is invoked through reflection
                Method m_Show = InputMethodService.class.getDeclaredMethod("requestShowSelf", int.class);
                if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.im", "requestShowSelf, m_Show=" + m_Show);
                m_Show.setAccessible(true);

                    // If the reflective call throws, showSoftInput below is skipped. Every failure
                    // is only logged, and the window may stay hidden.
                    m_Show.invoke(this, InputMethodManager.SHOW_FORCED);


                sm_InputMethodInterface.showSoftInput(InputMethodManager.SHOW_FORCED, null);
               } catch (Exception e)
               {
                   if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.exception","321 Message = " + e.getMessage() );
                   if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.display", "requestShowSelf->exception=" + e.getMessage());
               }

    }

    @Override
    public void requestPlace(int yLevel)
    {
        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("override", " in requestPlace");
    }

    @Override
    public void requestMove(int yLevel)
    {
        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("override", " in requestMove");
    }

    @Override
    public void requestChangeLanguage(String sLanguage)
    {
        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("override", " in requestChangeLanguage");
    }

    @Override
    public void requestChangeSurface(String sSurface)
    {
        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("override", " in requestChangeSurface");
    }

    @Override
    public void unlockTouchAccess()
    {
        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("override", " in unlockTouchAccess");
        m_bPauseWorking= false;
    }

    private void ResolveDecorationButton(AndroidImageProvider ldr) throws Exception
    {
        // Nothing is loaded when no current language is set. File names are appended directly to
        // the language's graphics path.
        if (UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage != null)
        {
            String drpath = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_sGraphicsPath;
            if (UrgentSharedData.sm_ManagementOperationGraphics.m_bmpK5Lower == null)
            {
                ldr.LoadFile(drpath + "key5_lower.png");
                UrgentSharedData.sm_ManagementOperationGraphics.m_bmpK5Lower = (Bitmap) ldr.getImage();
            }
            if (UrgentSharedData.sm_ManagementOperationGraphics.m_bmpK5Upper == null)
            {
                ldr.LoadFile(drpath + "key5_upper.png");
                UrgentSharedData.sm_ManagementOperationGraphics.m_bmpK5Upper = (Bitmap) ldr.getImage();
            }
            // The K5 image always starts out as the lower-case variant.
            UrgentSharedData.sm_ManagementOperationGraphics.m_bmpK5 = UrgentSharedData.sm_ManagementOperationGraphics.m_bmpK5Lower;
            if (UrgentSharedData.sm_ManagementOperationGraphics.m_bmpKSpace == null)
            {
                ldr.LoadFile(drpath + "6.png");
                UrgentSharedData.sm_ManagementOperationGraphics.m_bmpKSpace = (Bitmap) ldr.getImage();
            }

            if (UrgentSharedData.sm_ManagementOperationGraphics.m_special_view_chars_image == null )
            {
                ldr.LoadFile(drpath + "chars.png");
                UrgentSharedData.sm_ManagementOperationGraphics.m_special_view_chars_image = (Bitmap) ldr.getImage();
            }
        }
    }

    void LoadDecorationButton()
    {
        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.load", CoreFacade.DEBUG_PRINT.Format("LoadAuxButton"));
        // Only the K5 images are cleared, so they are always reloaded. The space and chars images
        // are loaded only if they are still null.
        UrgentSharedData.sm_ManagementOperationGraphics.m_bmpK5Lower = null;
        UrgentSharedData.sm_ManagementOperationGraphics.m_bmpK5Upper = null;
        UrgentSharedData.sm_ManagementOperationGraphics.m_bmpK5 = null;
        AndroidImageProvider ldr = (AndroidImageProvider)UrgentSharedData.ResourceAccess.sm_IImageProvider;

        // An exception stops the remaining loads, so later images keep their previous values.
        try
        {
            ResolveDecorationButton(ldr);
        } catch (Exception e)
        {
            if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.exception","322 Message = " + e.getMessage() );
            if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.load", CoreFacade.DEBUG_PRINT.Format("Exception in LoadDecorationButton->[%s]",e.getMessage()));
        }
    }

    void postCoreLoad()
    {
        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.load","@---postCoreLoad -- start");
        // Motion control is created before anything else in the post-load sequence.
        m_RalveNex.m_ICoreGate.CreateMotionControl(MotionControl.class);


        UrgentSharedData.sm_gmb = m_RalveNex.m_IWPCB.gmbAccess();
        // A failure in the candidate list init or in personalization loading is logged, and the
        // rest of the load continues.
        try
        {
             WordListCandidatesForSelection.init();
        } catch (Exception e)
        {
            e.printStackTrace();
        }


        /* localization sync */
        UrgentSharedData.INTERNATIONALIZATION.InitUpdatesForThisLocale();
        try
        {
            if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.lock","PostCoreLoader.getSignal().Notify()");
            UrgentSharedData.PERSONALIZATION.TryLoad();
        } catch (Exception e)
        {
            if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.exception","324 Message = " + e.getMessage() );
        }


        InitGMB();

        m_RalveNex.setLog(new CLog());
        // Branch roles and active settings are both set to the same single-element array.
        m_RalveNex.m_IWPCB.setWPBranchRoles(new int[]{2});
        m_RalveNex.m_IWPCB.setBranchActiveSettings(new int[]{2});
        arrangeWordPocessingDetails();
        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.load", "@+++postCoreLoad -- final");
    }

    private void arrangeWordPocessingDetails()
    {
        // High match is turned off on watch or wear devices, in the mini UI size, or when the
        // default keyboard id is "sk_mini_qwerty". A null id counts as not mini.
        boolean smalll = m_uiStateBuilder.isWatchOrWear() ;
        smalll |= (m_uiStateBuilder.getUiState().getSize().equals(UIState.size.mini));

        smalll |= UrgentSharedData.defaultKeyboardId !=null && UrgentSharedData.defaultKeyboardId.equals("sk_mini_qwerty");

        Log.d("prefer.change", "use highmatch " + smalll);
        m_RalveNex.m_IWPCB.useHightMatch(!smalll);

    }


    void CheckForPreciseLayout( String sFrom, boolean bforceReniew2)
    {
    }



    private void tryCreateScreen(String sString)
    {
        boolean reset = false;
        // A screen is built only when none is showing and the root view is attached to a window.
        // If either condition fails, or createScreen throws, the scheduler is started to retry.
        if (!m_ScreenManager.isShowing() && m_root.getWindowToken() != null)
        {
            try
            {
                createScreen("try");
            } catch (Exception ex)
            {
                ex.printStackTrace();
                reset = true;
            }
        }
        else
        {
            reset = true;
        }
        if (reset)
        {
            m_createScheduler.start();
        }
    }

    @Override
    public void hideWindow()
    {
        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("override", " in onWindowHidden");

            if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.im.show", " --- ON WINDOW HIDDEN ---");
            // The flags below are cleared only after the UI session has been closed.
            CloseUISession();
            if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.im.show"," HIDE WINDOW onWindowHidden =>END \n");
            m_bInputSettings_stayWP = false;
            m_bAPIPause = false;

    }

   private void CloseUISession()
   {
       // The scheduler is stopped first, so a retry queued by tryCreateScreen cannot recreate the
       // screen during teardown.
       m_createScheduler.stop();
       try {
           // A failed remote-cursor call is only printed, and teardown goes on.
           m_IRemoteCursorOff.exec();
       } catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper) {
           callExceptionWrapper.printStackTrace();
       }
       m_ScreenManager.sessionEnd();
           dismissAddToDicView("close ui session");
           RemoteTextConnector.getInstance().fullReset();

           try
           {
               m_bInputSettings_stayWP = false;
               // Composing text is finished before the word session is finalized. Any exception
               // here is swallowed, so the screen is still dismissed below.
               if( m_RalveNex.m_IWPCB.isEditingAWord() )
               {
                   getCurrentInputConnection().finishComposingText();
                   m_RalveNex.m_ICoreGate.FinalizeWP("CloseUI Seiion");
                   terminateWPSession(true,true);
               }
           }
           catch (Exception ex)
           {

           }
           m_ScreenManager.dismiss();
           m_bHWScreenOff = false;
           TerminateSession();
           try
           {
            m_PopupSync.SessionReset();
           }
           catch (Exception ex)
           {
            ;
           }
           UrgentSharedData.sm_StateDescription.m_EditConnection.m_bManualRemove = false;
          UrgentSharedData.sm_StateDescription.m_EditConnection.windowHidden();
       // The persisted "state.hw_interrupt" value is written as -1 on every close.
       UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase().setLong(SkScreenManager.class,"state.hw_interrupt", -1L);

       if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.im.show"," HIDE WINDOW TerminateUISession()");



       if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.popups","************** UI SESSION CLOSED!**********!");
   }



   @Override
    public InputConnection getCurrentInputConnection()
    {
        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("override"," in getCurrentInputConnection");
        // This returns null whenever an external text transmitter is set or no interface has been
        // created yet. Otherwise the live connection wins, and the default connection is the
        // fallback.
        if (sm_InputMethodInterface != null && m_IExternalTextTransmitter == null)
        {
            if (sm_InputMethodInterface.m_InputConnection != null)
            {
                return sm_InputMethodInterface.m_InputConnection;
            } else
            {
                return sm_InputMethodInterface.m_DefConnection;
            }
        }
        return null;
    }


    @Override
    public AbstractInputMethodService.AbstractInputMethodImpl onCreateInputMethodInterface()
    {
        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("override", " in onCreateInputMethodInterface");
        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.grabbing","CreateInputImpl, ins="+this.hashCode());
        // The static field is replaced on every call, and it is assigned before
        // InitControllerInstance runs.
        sm_InputMethodInterface = new InputMethodEnvelop();
        InitControllerInstance("craete interface");
        return sm_InputMethodInterface;
    }



    @Override
    public void showWindow(boolean bShowInput)
    {
        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("override", " in showWindow");

        if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.im.show", CoreFacade.DEBUG_PRINT.Format("[-] showWindow() show->[%s]", Boolean.toString(bShowInput)) );
        // Exceptions from the framework show path are logged here and not rethrown to the caller.
        try
        {
            super.showWindow(bShowInput);
        } catch (Exception ex)
        {
            if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.exception","343 Message = " + ex.getMessage() );
            if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.im.show", CoreFacade.DEBUG_PRINT.Format("[+] showWindow() - exception (%s)", ex.getMessage()) );
            ex.printStackTrace();
            if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.im.show", CoreFacade.DEBUG_PRINT.Format("[+] showWindow() - exit 2 (exception)"));
        }
    }

    @Override
    public void onWindowShown()
    {
        if (CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("override", " in onWindowShown");
            try
            {
                UrgentSharedData.sm_StateDescription.m_EditConnection.windowShown();
                if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.im.show","[1] onWindowShown()->InitControllerInstance()");

                if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.im.show","(-)[2] SHOWN>>>ControlScreenSize() int="+sm_bInit);

            } catch (Exception ex)
            {
                if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.exception","344 Message = " + ex.getMessage() );
                if( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.im.show","<<<<<<<<ON SHOWN EXCEPTION="+ex.getMessage()+" !!!!!!");
                ex.printStackTrace();
            }

            if (sm_bInit && CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.im.show", "<<<<<<<<CREATED!!!");

    }

    private void processIMEWindowViews()
    {
            // Android lets a view have only one parent. The main view is therefore detached from
            // any earlier parent before it is added to the root.
            ViewGroup pvgParent = (ViewGroup) UrgentSharedData.sm_ViewCollection.m_MainView.getParent();

            if (pvgParent != null)
            {
                pvgParent.removeView(UrgentSharedData.sm_ViewCollection.m_MainView);
            }


            m_root.getChildCount();

            // The root ends up holding only the main view.
            m_root.removeAllViews();

            m_root.addView(UrgentSharedData.sm_ViewCollection.m_MainView);

    }

		
	  static String sendedMonkeyWord_="";
	  /**
	   * Used only by isClosingChars.
	   */
	  final static char [] CLOSING_EXPRESSION= new char[] {'}',']',')','?','!',','};
	WordProcessingResult  m_oLastComposedResult;
	
	 /**
	  * 0 means the last commit ended a sentence or was a bare space.
	  */
	 long lastWordCommitTime_;  
	  /**
	   * Jobs run only on a source-2 commit and are cleared on any other.
	   */
	  ArrayList<Runnable> m_onCommitWord = new ArrayList<Runnable>();
	  String m_sPrevMonkeyWord;

	
		/**
		 * A non-empty word goes to the external transmitter if one is set, otherwise to the remote
		 * editor when there is an input connection. Words with correction signs are dropped. An
		 * empty word commits an empty string or finalizes composing with "".
		 */
		private void IC_ComposingText(String word,String sComposer)
		{
			InputConnection ic = getCurrentInputConnection();
			 if (word.length()>0){
	    		
				 if (!WordContainsCorrectionSigns(word)){
			  		 if (m_IExternalTextTransmitter!=null)
			  		 {
			  		    if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.lsnap", CoreFacade.DEBUG_PRINT.Format("IC_ComposingText->word is [%s]",word));
			  		  
			  		   
			  			 m_IExternalTextTransmitter.Composing(word);
			  			
			  		 }
			  		 else if (ic!=null)
			  		 {
			  			if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.editor", CoreFacade.DEBUG_PRINT.Format("IC_ComposingText->word is [%s] from %s",word,sComposer));

			  				
			  		     RemoteTextConnector.getInstance().sendingWordToRemoteEditor(word,false,"ic_composing");
			  			
			  		 }

				 }
				 else{
					 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.editor", CoreFacade.DEBUG_PRINT.Format("IC_ComposingText->word contains rubbish"));
				 }
			 }
			 else {
			  		 if (m_IExternalTextTransmitter!=null)
			  		 {
			  			m_IExternalTextTransmitter.Commit(word);
			  		 }
			  		 else if (ic!=null)
			  		 {
			  			 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.editor", CoreFacade.DEBUG_PRINT.Format("(*)IC_ComposingText->res.sWord is null"));
			  			
				    m_observerText.finalizeComposing("");
			  		 }
			}
		}
		
  
		
		

      
	  void CommitWord(String sW,String label,int iSource) 
	 {  m_sPrevMonkeyWord=null;	
	      if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", CoreFacade.DEBUG_PRINT.Format("@[%s]Inside CommitWord->[%s]",label,sW));
		  InputConnection ic = null;

		  printedSymbolsNumber_ = 0;

		 m_lastCommitReason = iSource;
		 int lenWord = sW.length();
		 
		 RemoteTextConnector connector = RemoteTextConnector.getInstance();
		 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", " **********in  CommitWord ***************** iSource = " + iSource );
		 // A lone space skips trimming and autospace so it can be committed as a space.
		 if(sW.equalsIgnoreCase(" "))
		 {
			  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("SHIFT", CoreFacade.DEBUG_PRINT.Format("@[%s]Inside sW.equalsIgnoreCase()->[%s]",label,sW));
		 }
		 else
		 {
			 // Sources above 1 are trimmed. Source 0 gains a trailing space when autospace is on.
			 // Source 1 is left as given. lenWord was taken before any change and is used only by
			 // the autospace branch, where sW is still unchanged.
			 if(iSource > 1)
				 sW = sW.trim();
			 else if (iSource == 0 
					  && connector.isAutospace())
			 {
				if(lenWord>0 && ' '!= sW.charAt(lenWord-1) ) // Autospace issue
			      { sW = sW + " ";
			        if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", " **********in (' ' != sW.charAt(lenWord - 1)*****************");
			      }
		     }
		 }
		 

        if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", CoreFacade.DEBUG_PRINT.Format("@[%s]Inside AFTER TRIM CommitWord->[%s]",label,sW));


		 // These resets run even when isReadyForWork() is false and nothing gets committed.
		 lastCandiatesNumber_ = 0;    

		 ResetCorrectionMode();
		 
		 
		if ( isReadyForWork() )
		{
	          sendedMonkeyWord_ = "";
	          
	 		 if (m_IExternalTextTransmitter!=null && sW !=null )
	 		 {
	 			 // The transmitter always receives the word with one trailing space, added only if
	 			 // missing; an empty word is sent empty.
	 			 String send= sW;
	 			int len = send.length();
	 			 if(len > 0 && sW.charAt(len-1) != ' ')
	 				 send += ' ';
	 			 
	 			 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.im", "CommitWord=>m_iExternalTransmitter : " + send);
	 			m_IExternalTextTransmitter.Commit(send);
	 		 }
	 		 
	 		 UrgentSharedData.sm_iAmbigErrorCount=0;

			ic = getCurrentInputConnection();
	 		 // With an external transmitter, ic is cleared so the text goes out only through the
	 		 // transmitter and the input-connection branch is skipped.
	 		 if (m_IExternalTextTransmitter!=null)
	 			 ic = null;
			
			
			  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "Commit word ["  + sW + "]");

			if (sW.length()!=0) 
			{
				connector.isPreciseField();
				 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "= BEFORE  setBackgroundDrawable ");
				  
				CoreFacade.IWordProcessingCB m_IWPCB = m_RalveNex.m_IWPCB;

				  UrgentSharedData.sm_StateDescription.m_bSystemAssiatnce = false;  

					m_IWPCB.setPreferredLettersMode(false);

				
				if (sW.trim().length()>0)
				{
					boolean st =UrgentSharedData.sm_StateDescription.getPrecise() || UrgentSharedData.sm_StateDescription.isDefaultWorkflowType();
					UrgentSharedData.sm_StateDescription.AddWordUseStatistics(st);
				}
				  
				CharSequence [] beforeCursor = new CharSequence[1];
				  
				boolean bOpenToolbarInconized = false;
				  
				if(sW.equalsIgnoreCase(" ")==true)
					{
					   bOpenToolbarInconized = true;
					}
						  
					if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "= BEFORE if (ic != null)   ic = " +
							String.valueOf(ic) + "[" + sW +"]");
				  if ( ic!=null  )
				  {
				     if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "= in  if (ic != null) 1 ");
					   	
					 boolean bBlankBefore= SpaceBeforeCursorIsDetected(beforeCursor);
					 String sBefore="";
					 // beforeCursor[0] may be left null, in which case sBefore stays empty and the
					 // checks that depend on it are skipped.
					 try{	sBefore = beforeCursor[0].toString();
					 }catch(Exception e)
					 {
						 ;
					 }
					 
					
				if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "= in  sBefore =  1 "+ sBefore + " bBlankBefore = "+bBlankBefore );
					
					  
					  
				if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "= in  if (ic != null) 3 [" + sW  + "]");
					   
						   
			          // The count is taken before the punctuation adjustment below, so it uses the
			          // length as passed in.
			          sm_InputMethodInterface.charactersSent(sW.length()); 
						   
							int len =sBefore.length();
							 boolean enterPoint =false;
							
							if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", CoreFacade.DEBUG_PRINT.Format("====TEXT BEFORE CURSOR len= %d",len));

				 if (!connector.isPreciseField() )
				 {
					 
					 
					  
					 if (len>0)
					 {
						 
						 char cLastClosing= sBefore.charAt(len-1);
						 char cFirst = sW.charAt(0);
						 
						 if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", CoreFacade.DEBUG_PRINT.Format("===LAST CHAR BEFORE %c first %c isLetter %s",
								 cLastClosing,cFirst,Character.isLetter(cFirst)));
								 
						 if (Character.isLetter(cFirst )){
							 
						 }
							 
					 }
							 
					 
					// word to be committed
					  int textLen=sW.length();
					  if (textLen>0) 
					  { 
						  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", CoreFacade.DEBUG_PRINT.Format("!!!!!!!!!!!!!!    TEXT LEN>0"));

						  // The timestamp is cleared when the word ends in ". ", "? " or "! ", or
						  // when the word is a lone space. Any other word ending in a space
						  // records the commit time, e.g. "hello " stores the current millis and
						  // "end. " stores 0.
						  if (sW.charAt(textLen-1)==' ')
						  { 
							 if (textLen>1)
							 {
								 if (sW.charAt(textLen-2) == '.' || sW.charAt(textLen-2) == '?' || sW.charAt(textLen-2) == '!') 
								 {
									 lastWordCommitTime_=0;
								 }
								 else
								 {
									 lastWordCommitTime_=System.currentTimeMillis();
								 }
							 }
							 else
							 {
								  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "" );
								  
								 lastWordCommitTime_=0;
							 }
						     
						  }
					     
					  
					    
					    
						if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", CoreFacade.DEBUG_PRINT.Format(" @@@@@@@ CharAt %c ",sW.charAt(0)));
							  
						  boolean isChar = (sW.charAt(0)=='.' || sW.charAt(0)=='?' || sW.charAt(0)==','
								    || sW.charAt(0)=='!' ||sW.charAt(0)=='\'');
							boolean langNotToSpace= !(
										UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_sID.equals("FR")
										);
					 int lenBefore=0;
					 char c=' ', c1 = 0;
						 // Punctuation only pulls back over a blank when the current language id
						 // is not "FR". It also needs at least two characters before the cursor: a
						 // single space with a non-space before it. Two spaces in a row leave the
						 // text as is.
						 if( isChar &&  beforeCursor[0] != null && langNotToSpace)
							 {
						      lenBefore = beforeCursor[0].length();
						     if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "in (isChar && beforeCursor[0]!=null&&langNotToSpace) lenBefore =" + lenBefore);
							
							  if (lenBefore >1)
						      {
							   c=beforeCursor[0].charAt(lenBefore-1);
							   c1 = beforeCursor[0].charAt(lenBefore-2);
						      if (c==' ' && c1!=' ') 
							   {				 enterPoint=true;
								  
								    
							   }
						      }
						   }
					  }
						   
				  // The blank is deleted before the word is sent, so the punctuation lands right
				  // after the previous word. For example, with "word " before the cursor and "."
				  // committed, the text becomes "word. ". The prefix is then set to ".".
				  if (enterPoint)
				  {  
					  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", "@@@INSERT POINT@@@");
					  
					  // remove the blank before the punctuation mark
					    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL));
		                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_DEL));
	                   sW = sW.trim() + " ";
	                  m_RalveNex.m_IWPCB.setPrefix(".");
				  }
				   int iLen = sW.length();
				   if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit",CoreFacade.DEBUG_PRINT.Format("@Word len %d",iLen));

				   if (m_selectCandidates!=null)
				   {
					   String sMonkey=m_selectCandidates.getMonkeyWord();
					   
				       if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("UNDO",CoreFacade.DEBUG_PRINT.Format("Monkey %s",m_sPrevMonkeyWord));
					   if ( sMonkey!=null && sMonkey.length()>0 )
					   { 
						   sMonkey=null;
							   m_sPrevMonkeyWord=sMonkey;
						 
						   
					       if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("UNDO",CoreFacade.DEBUG_PRINT.Format("Monkey %s",m_sPrevMonkeyWord));
					       
					   }
				   }
				   if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit",CoreFacade.DEBUG_PRINT.Format("CommitWord:Len=%d",iLen));
					  
				   }
				
				
				  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.commit", CoreFacade.DEBUG_PRINT.Format("Sending =[%s]",sW));
				  
				  // Only source 2 runs the queued commit jobs. Every other source discards them
				  // unrun, so a job queued before a different kind of commit is lost.
				  if (2 == iSource)
					{
						if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("GRAB_WORD", "CommitWord");
						DoJobList(m_onCommitWord, "CommitWord");
					}
					else{
					   m_onCommitWord.clear();
					}
					  
					
				  
				  RemoteTextConnector.getInstance().sendingWordToRemoteEditor(sW,true,"Commit word");
					  
					  
					  
				  // The prefix is cleared only when a blank was already before the cursor and the
				  // commit is just a space.
				  if(bBlankBefore)
				  if(sW.equals(" "))
					  UrgentSharedData.INTERFACES.m_IWPCB.setPrefix(null);
				  // The last composed and prediction results belong to the word just committed and
				  // must not carry over to the next one.
				  m_oLastComposedResult=null;
				  m_LastAmbResult=null;
				  m_LastPreResult=null;
				  
				 //AutoShift start
				    boolean isShift = UrgentSharedData.INTERFACES.m_IWPCB.get_Shift("CommitWord");
						
						 boolean charToShift = (sW.charAt(0)=='.' || sW.charAt(0)=='?'
											
											|| sW.charAt(0)=='!' ||sW.charAt(0)=='\'');
						 
						 // Auto-shift is considered only after a pulled-back punctuation mark. The
						 // else branch belongs to the inner condition. So a comma, or any mark
						 // when autocaps is off, still gets the upper-and-blank check.
						 // beforeCursor[0] is non-null here because enterPoint required it.
						 if (enterPoint)
						 { if( charToShift
					        	 && isAutocaps()
					             )
					         {
						         if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.e("SHIFT", "SHIFT BECAUSE enterPoint");

						        if (!isShift ) {
						        	UrgentSharedData.INTERFACES.m_IWPCB.forceShift("CommitWord 1");
						        }
						
					         }
						 
				          else if (ShiftBecauseUpperAndBlank(beforeCursor[0].toString(),sW))  // Shift BECAUSE BLANK plus upper before cursor
				                {    
							    if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("SHIFT", CoreFacade.DEBUG_PRINT.Format("@[%s]Inside UpperSignBeforeCursor()->[%s] get_Shift= %s",
						    			          label,sW,Boolean.toString(isShift)));

							       if (!isShift )
							    	        {
							    	        	 
							    	        	UrgentSharedData.INTERFACES.m_IWPCB.forceShift("CommitWord 2");
							    	        }
							       
							    	   if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("SHIFT", CoreFacade.DEBUG_PRINT.Format("@[%s]Inside UpperSignBeforeCursor()(2)->[%s] get_Shift= %s",
				    			          label,sW,Boolean.toString(isShift)));
							        
				                 }
					 	}
				  
				  //Shift processing end
				  
				if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.e("debug.commit", " shift = " +
				UrgentSharedData.INTERFACES.m_IWPCB.get_Shift("")+ 
				"enterPoint = " +
				enterPoint + " charToShift = " +charToShift
				 );
				  
				}
				
				 CoreFacade.DEBUG_PRINT.Format("2 showSpecialView iconiuzed->[%s]",
 								Boolean.toString(bOpenToolbarInconized));
			}// if (sW.length()!=0)
			  
						
		 }//if (isReadyForWork()) 
		
	}
	

  private boolean isClosingChars(char c)
  {
	  boolean bRet=false;
	  for(Character curr: CLOSING_EXPRESSION)
	  {
		  if ( curr==c)
		  { bRet=true;
		     break;
		  }
		  
	  }
	  
	  return bRet;
  }
  
  private boolean BelongsToSpecSymbols(char symbol)
  {
	  boolean bRet=false;
	  int len=UrgentSharedData.specSymbols_.length();
	  int i =0;
	  
	  // Only characters before the last two of specSymbols_ are compared. A string shorter than
	  // three characters never matches.
	  for(i=0; i<len-2; i++)
	  {
		  if (symbol == UrgentSharedData.specSymbols_.charAt(i))
		    { bRet=true;
		    break;
		    }
	  }
	  
	  return bRet;
	  
  }
  
  private boolean BelongsToSpecOptions(char symbol)
  {
	    boolean bRet=false;
	    int len=UrgentSharedData.specOptions_.length();
	    int i =0;
	  
	   // The last character of specOptions_ is never compared. An empty string makes the loop run
	   // zero times and returns false.
	   for(i=0; i<len-1; i++)
	   {
		  if (symbol == UrgentSharedData.specOptions_.charAt(i))
		    { bRet=true;
		     break;
		    }
	   }
	  
	  return bRet;
  }
  

	/**
	 * Correction mode 2 is cleared before mode 1.
	 */
	private void ResetCorrectionMode() {
	
		SetCorrectionMode(2, false);

		SetCorrectionMode(1, false);

	}

	
    /**
     * A service request of another app on this device (REQUEST_INPUT_SERVICE, through the bus's
     * broadcast listening point and the gate).
     */
    @Override
    public void accept(Intent it) {
		ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE request = new ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE();
		request.UpdateOwnContent(it);
		connectToBCast(request);
    }


     public void DismissWordsRendering(String label) {
			// One try covers all three steps, so if hiding the grid throws, the candidates and
			// renderer are not cleared.
			try {
						m_ScreenManager.hideView("words.grid");
			            m_selectCandidates.clear();
			            m_WordsRenderer.clear();
		 } catch (Exception ex) {
		
		 }
		
		
	}

	
	
    
    /**
     * Shows the keyboard for the app that asked for input.
     */
    private void StartConnection( ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE request)
	throws Exception
    {
		requestDisplay(request.m_QuesterID);
	}
     
     
	
	/**
	 * Acts on the request's reason: show, hide, pause and resume the keyboard, or commit the blind
	 * insert's text. Revoke all and import have no action in the keyboard: they are logged and left.
	 */
	private void connectToBCast( ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE request) {
		String sReason = request.m_sReason;
		try {
			if (ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.START.equals(sReason))
				StartConnection(request);
			else if (ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.END.equals(sReason))
				requestHide();
			else if (ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.PAUSE.equals(sReason))
				lockTouchAccess();
			else if (ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.RESUME.equals(sReason))
				unlockTouchAccess();
			else if (ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.BLIND_INSERT.equals(sReason))
				CommitWord((String) request.getCallData(), "blind insert", 1);
			else
				CLog.d("debug.im", "service request left: " + sReason);
		} catch (Exception e) {
			CLog.d("debug.exception", "service request " + sReason + " Message = " + e.getMessage());
		}
	}
	
	
	@Override
public String getAcceptedAction(){
		if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("override", " in getAcceptedAction");

		// role() returns the same string, so both must change together.
		return "sk.broadcast.listener.server.service_request";
	} 
	
	@Override
	public String role() {
	    if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("override", " in role");

		return "sk.broadcast.listener.server.service_request";
	}


	

	private void manageDisplayForNewClientEvent(EditorInfo ei) {
	
	}
	
	/**
	 * Unrecognised commands are ignored. A null command throws.
	 */
	void DispatchCommand(String sCommand,Bundle bundle)
	{ 
		  if (sCommand.equals(Utilities.COMMAND_INIT))
		  {
			  setICBasedRemoteInterface();
		  }
		  else if (sCommand.equals(Utilities.COMMAND_END_SESSION))
		  {
			  if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.im.intercept","SESSION_END=");
			  
			  UrgentSharedData.sm_StateDescription.m_EditConnection.EndRemoteUI();
			  UrgentSharedData.sm_StateDescription.m_EditConnection.uiHidden();
			  EndUISession();
		  }
		  else if  (sCommand.equals(Utilities.COMMAND_HIDE_UI))
		  {
			m_ScreenManager.dismiss();
		  }
		  else if (sCommand.equals(Utilities.COMMAND_RESTORE_UI))
		  {
			// An active UI recreates the screen. A failure while extracting text is logged and
			// does not undo the screen. An inactive UI only requests display "0".
			if (UrgentSharedData.sm_StateDescription.m_EditConnection.m_bUIActive){
				try
				{
					createScreen("RUI");
					try{
						handleExtractTextOptions();
					}
					catch(Exception e)
					{ if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.extract" ," exception in extracting text="+e.getMessage());
					}
					
				}
				catch(Exception e)
				{if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.exception", "354 Message = "+e.getMessage());
				}
			 }
			else{
					requestDisplay("0");
				}
		  }
	}


	@CallRef(callID = "Config.Calls.display.getResolution")
	IDynamicAction m_IGetResolution;

	@CallRef(callID = "MonkeyWord.Display.clean")
	IDynamicAction m_ICleanUIMonkey;


	PostWordSelectedJob m_postWordSelecteJob;

	IMotionEmitter m_IMotionEmitter;

	boolean configurationChange_;


	class RequestRemoteTextGrab implements Runnable {

		@Override
		public void run() {
			// Skipped when no call reference was injected.
			if (m_IForceGrab != null)
				try {
					m_IForceGrab.exec(new Object[]{Integer.valueOf(300)});
				} catch (ReflectedClass.CallExceptionWrapper e) {
					e.printStackTrace();
				}
		}

	}

	class ManageCycles implements IActiveActionAdminCallback {

		@Override
		public void onDismiss(Object dismiss) {

			// Only a dismissal ends the dead season; onStart only logs.
			m_IRemoteTextConnection.endDeadSeason();
			if (DEBUG_CYCLES) {
				Log.d("cycles", "manager: dismissed anywhere  ");

			}
		}

		@Override
		public void onStart() {
			if (DEBUG_BATCH) {
				Log.d("batch", "->dead seaon");

			}
			if (DEBUG_CYCLES) {
				Log.d("cycles", "manager: onStart ");

			}
		}

	}

    class IC_MotionEmitter implements IMotionEmitter
    {

        public IC_MotionEmitter()
        {
        }

        @Override
        public void setEndPoint(ExpectedServices service)
        {

        }

        @Override
        public void emitEvent(int iEvent, int iX, int iY, float fDist, float fAng, int iSector)
        {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("debug.im.intercept", "SerializeMotionEvent ///");
            CharSequence sq = Utilities.SerializeMotionEvent(iEvent, iX, iY, fDist, fAng, iSector);

            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("debug.im.intercept", "SerializeMotionEvent " + sq);

            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("debug.persistence", " committext on EmitEvent ");
            // The serialized motion event is committed as plain text. With a cursor position of 0,
            // the cursor lands at the start of the inserted text.
            getCurrentInputConnection().commitText(sq, 0);
        }

    }

	void setICBasedRemoteInterface() {
		m_IMotionEmitter = new IC_MotionEmitter();
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.im.intercept", "Set MotionEmitter");

	}

	private void dismissAddToDicView(String l) {
		if (m_postWordSelecteJob != null)
			m_postWordSelecteJob.stop();

	}

	HashMap<String, ActiveCycle> m_mapActiveCycles = new HashMap<String, ActiveCycle>();

	boolean DEBUG_CYCLES = false;

	/**
	 * Both branches lock the precise keyboard; only the default-precise setting also sets the
	 * precise lock. A pending configuration change skips this once.
	 */
	private void checkForcePrecise() {
		if (!configurationChange_) {
			if (UrgentSharedData.sm_StateDescription.m_bDefaulltPrecise) {
				UrgentSharedData.sm_StateDescription.setPreciseLock(true,
						"forcePreciseMode 1");
				UrgentSharedData.sm_StateDescription.LockPreciseKeyboard(true);
			} else
				UrgentSharedData.sm_StateDescription.LockPreciseKeyboard(true);
		}
		// The flag is always reset, so a configuration change suppresses only the next call.
		configurationChange_ = false;
	}

	/**
	 * Each job runs at most once: the list is cleared afterwards. A job that throws does not stop
	 * the rest.
	 */
	void DoJobList(ArrayList<Runnable> jobs, String l) {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.e("GRABBING", "DO JOB LIST FROM " + l);

		if (jobs == null || jobs.size() == 0)
			return;
		for (Runnable job : jobs) {
			try {
				job.run();
			} catch (Exception e) {

			}
		}
		jobs.clear();
	}

	/**
	 * getDeclaredField finds only fields declared on refl itself, not inherited ones, and throws
	 * rather than returning null. Any failure returns null, which cannot be told apart from a
	 * field that holds null.
	 */
	Object reflection_hackFieldGet(Class refl, Object get, String textName) {
		Object o = null;
		try {

			Field textField = refl.getDeclaredField(textName);
			if (textField == null) {
				CLog.d("debug.screen", "reflection_hackFieldGet: no such filed "
						+ textName);

			} else {
				textField.setAccessible(true);

				o = textField.get(get);
			}
		} catch (Exception e) {
			CLog.d("debug.screen", "reflection_hackFieldGet-> " + e.getMessage());

		}
		return o;
	}

	
	void reflection_hackFieldSet(Class refl, Object get,String textName,Object val) {
		
		try {

			Field textField = refl.getDeclaredField(textName);
			if (textField == null) {
				CLog.e("debug.screen_ctrl", "reflection_hackFieldGet: no such filed "
						+ textName);

			} else {
				textField.setAccessible(true);
				textField.set(get,val);
				CLog.d("debug.screen_ctrl"," OK:reflection_hackFieldSet: "+textName);
			}
		} catch (Exception e) {
			CLog.e("debug.screen_ctrl", "reflection_hackFieldGet-> " + e.getMessage());

		}
		
	}
	
	/**
	 * Looks only at methods declared on refl itself. Returns null on any failure and also for void
	 * methods.
	 */
	Object Invoke(Class refl, Object get, String method,Class[] types,Object[] param) {
		Object object = null;
		CLog.d("debug.screen","Invoking ");
		try {
			Method callingMethod = refl.getDeclaredMethod(method,
					types);
			
			if(callingMethod!=null){
			callingMethod.setAccessible(true);
				object = callingMethod.invoke(get,param);
				CLog.d("debug.screen","Invoked ");
			}else
				CLog.d("debug.screen","no such method ");

		} catch (Exception e) {
			CLog.d("debug.screen", "Invoke exc" + e.getMessage());

		}
		return object;
	}

	void DisplayExtractAsPopup(View parentExtract, String l) {
		

	}

	void RemoveExtractPopup() {
		try {
			if (m_popExtract != null) {
				UrgentSharedData.sm_ViewCollection.extractViewRemoved();
				m_popExtract.dismiss();
				m_popExtract = null;
				UrgentSharedData.sm_ViewCollection.m_ExtractTextHolder
						.removeAllViews();
			}
		} catch (Exception e) {
			m_popExtract = null;
			UrgentSharedData.sm_ViewCollection.m_ExtractTextHolder
					.removeAllViews();
		}

	}

	ArrayList<View> SelectFirstLevelChildrenOfThisClass(ViewGroup root,
			Class refl) {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.screen", " SelectFirstLevelChildrenOfThisClass "
					+ root);
		int cnt = root.getChildCount();

		ArrayList<View> ret = new ArrayList<View>();
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.screen", " embedded view" + cnt);

		for (int i = 0; i < cnt; i++) {
			View view = root.getChildAt(i);
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.screen", " embedded view" + view);

			// Exact class match: subclasses of refl are not selected, and only direct children are
			// searched.
			if (view.getClass().equals(refl))
				ret.add(view);
		}
		return ret;
	}

	/**
	 * Depth-first, parent before its children. A null refl collects every descendant.
	 */
	void SelectChildrenOfThisClass(ViewGroup root, Class refl,
			ArrayList<View> ret) {
		int cnt = root.getChildCount();

		for (int i = 0; i < cnt; i++) {
			View view = root.getChildAt(i);
			if (null == refl || view.getClass().equals(refl))
				ret.add(view);
			ViewGroup group;
			try {
				// Views that are not groups fail this cast and are skipped.
				group = (ViewGroup) view;
				SelectChildrenOfThisClass(group, refl, ret);
			} catch (Exception e) {

			}

		}

	}

	/**
	 * Matches any view whose toString contains the pattern anywhere, not only at the end. Returns
	 * the first match in list order, or null.
	 */
	View FilterViewWithValueEnd(List<View> candidates, String endPattern) {
		View view = null;
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.screen_ctrl", "***********");

		for (View v : candidates) {
			String toString = String.valueOf(v);
			if (toString.contains(endPattern)) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.screen_ctrl", "return " + v);

				return v;
			}
		}

		return view;
	}

	void ListenToSystemEvents() {
		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("debug.ime.show", "### ListenToSystemEvents  ####");

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// Screen on and off broadcasts reach only receivers registered at run time, not ones
		// declared in the manifest.
		registerReceiver(m_ScreenObserver, filter);
	}
	
	/**
	 * Observer over content editor interface
	 * 
	 */
	EditorObserver m_editorObserver = new EditorObserver();

	private void checkWorkTime() {
		if (CoreFacade.DEBUG_PRINT.USE_LOG) {
			
		}
	}

	@Override
	public void onUpdateCursor(Rect arg0) {
		CLog.d("dwbug.ime.show.molbene", "onUpdateCursor ");

	}
	
	@Override
	public void onAppPrivateCommand(String action, Bundle data) {
		CLog.d("dwbug.ime.show.molbene", "private conmmand "+action);

	}


	@Override
	public void OnResultRawWordNoWP(WordProcessingResult wp) {
		
	}

	@Override
	public void OnResultBackspaceNoWP(WordProcessingResult wp) {
		
	}
	
	void force2Letters() {
		boolean blindBack = false;
		boolean isSpecial = UrgentSharedData.sm_StateDescription
				.IsSpecialSymbolsMode();
		int back = (int) UrgentSharedData.sm_StateDescription
				.GetManuallySetState();

		setMoreViewsGone();

		if (CoreFacade.DEBUG_PRINT.USE_LOG)
			CLog.d("shimi 7", " lastMode = " + back + " bSpecial = "
					+ isSpecial);
		// Manual states 1 and -1 both count as blind.
		blindBack = back == 1
				|| back == -1;

		// Nothing changes unless the special symbols mode is active.
		if (isSpecial) {
			WrapChangeLayer(0, 0,
					"m_LeftBarListener1");
			UrgentSharedData.sm_StateDescription.setPreciseLock(blindBack,
					"imageViewButton: Bottom");
			BitmapFactory.decodeResource(getResources(),
					R.drawable.bar_icon_123_color);
			int state = (int) UrgentSharedData.sm_StateDescription
					.GetManuallySetState();
			UrgentSharedData.sm_StateDescription
					.SaveManuallySetState("forceletters");
		}
	}
	
	
	/**
	 * Changes the shared UI state in place. Exceptions from Rebuild reach the caller.
	 */
	void ChangeSize(UIState.size size)throws Exception{
		UIStateBuilder builder = SKApplication.getInstance().getUIStateBuilder();
		UIState state = builder.getUiState();
		state.setSize(size);
		builder.Rebuild();
	}
	public void startSettingsActivity() {
		
		Intent myIntent = new Intent(
				SKApplication.getInstance(),
				SetPreferenceActivity.class);

		// The word in progress is saved before the activity starts, because tempHideSave ends it.
		tempHideSave();
		m_editorObserver.setInterrupt();

		// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(myIntent);

		UIStateBuilder builder = SKApplication.getInstance().getUIStateBuilder();
		if (builder == null) {
			return;
		}
		UIState state = builder.getUiState();

		// At reduced size the pressed state lives on the bottom bar. At full size it lives on the
		// mode's handler "<mode>.8"; emoticons mode has no reset here.
		if (!state.getSize().equals(UIState.size.full)) {
			BottomBar barV= BottomBar.getCurrentInstance();
			if(barV!=null){
				barV.setIsKeyPressed(false);
				barV.setIsPressed(-1);
				barV.invalidate();
			}
		}
		else
		{
			ISkViewEventHandler imageviewButtonListener;
			
			if (state.getMode().equals(UIState.mode.letters)) {
				imageviewButtonListener = builder.getHandler("letters.8");
				if(imageviewButtonListener != null) {
					((KeyHandlers)imageviewButtonListener).setIsKeyPressed(false);
				}
			}
			
			if (state.getMode().equals(UIState.mode.special1)) {
				imageviewButtonListener = builder.getHandler("special1.8");
				if(imageviewButtonListener != null) {
					((KeyHandlersSpecial)imageviewButtonListener).setIsKeyPressed(false);
				}
			}
			
			if (state.getMode().equals(UIState.mode.special2)) {
				imageviewButtonListener = builder.getHandler("special2.8");
				if(imageviewButtonListener != null) {
					((KeyHandlersSpecial)imageviewButtonListener).setIsKeyPressed(false);
				}
			}
			
			if (state.getMode().equals(UIState.mode.special3)) {
				imageviewButtonListener = builder.getHandler("special3.8");
				if(imageviewButtonListener != null) {
					((KeyHandlersSpecial)imageviewButtonListener).setIsKeyPressed(false);
				}
			}
		}
	}

	private void tempHideSave() {
		// The state has to be saved before the candidates are terminated and the word finalized.
		if (m_RalveNex.m_IWPCB.isEditingAWord()) {
			SKApplication.getInstance().SetSharedValue("WP_STATE_SAVE",
					m_RalveNex.m_IWPCB.saveRecentState());
			TerminateCandidates();
			FinalizeWP("settings");
			m_selectCandidates.clear();
			m_IRemoteTextConnection.finishComposingText("");
		} else {
			// With no word being edited, a plain placeholder replaces any earlier saved state.
			SKApplication.getInstance().SetSharedValue("WP_STATE_SAVE",
					new Object());
		}
	}
	
	

	void TryRestoreAddWordDld() {
		if (m_postWordSelecteJob != null) {
			m_postWordSelecteJob.tryShowSaveDlg();
		}
	}

	/**
	 * The background is removed before the view is hidden and restored before it is shown. If
	 * Rebuild throws, the new visibility stays set.
	 */
	private void impToggleInvisible() {
		UIState uiState = m_uiStateBuilder.getUiState();
		try {
			if (uiState.getVisibility().equals(UIState.visibility.invisible)) {
				
				
				SKScrollView.restoreBackground();
				uiState.setVisibility(UIState.visibility.visible);
			} else {
				
				SKScrollView.removeBackground();
				uiState.setVisibility(UIState.visibility.invisible);
			}
			m_uiStateBuilder.Rebuild();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Toggles between emoticons and letters. Letters take their case from the core's capital
	 * setting.
	 */
	public void toTextInput() {

		UIStateBuilder builder = SKApplication.getInstance().getUIStateBuilder();
		UIState state = builder.getUiState();
		if(state.getMode() != UIState.mode.emoticons){
			state.setMode(UIState.mode.emoticons);
			state.setCase(UIState.l_case.none);
			state.setVisibility(UIState.visibility.visible);
			
		}
		else{
			state.setMode(UIState.mode.letters);
			boolean bCaps = AdaptingController.m_RalveNex.m_IWPCB.isCapitalCase();
    		if (bCaps)
    			state.setCase(UIState.l_case.upper);
    		else
    			state.setCase(UIState.l_case.lower);
		}
		
		state.setSnapshotState();
		bToggleState = false;
		UIStateBuilder uiBuilder;
		uiBuilder = SKApplication.getInstance().getUIStateBuilder();
		
		try {
			uiBuilder.Rebuild();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ISkViewEventHandler imageviewButtonListener;
		
		// the button has to be set unpressed manually after the rebuild
		
		imageviewButtonListener = uiBuilder.getHandler("emoticons.11");
		
		if(imageviewButtonListener != null) {
			imageviewButtonListener.setIsKeyPressed(false);
		}
		
		for (View v : SKApplication.getInstance().getUIStateBuilder().getViews())
		{
			v.invalidate();
		}
	}
	
	
	
	public void terminateWPSession(boolean bBreak,boolean bBatch) {
		
		// If one step throws, the later steps in this block are skipped, but candidates are still
		// cleared and rendering dismissed below.
		try {
			m_ICleanUIMonkey.exec();
			if (m_RalveNex.m_IWPCB.isEditingAWord())
				m_RalveNex.m_ICoreGate.FinalizeWP("Terminate with symb");
			if (bBreak)
				m_RalveNex.m_IWPCB.BreakChain();
			if (bBatch) {
				if (m_IBlindSymbolTrailer != null)
					m_IBlindSymbolTrailer.wordTerminated(null);

			}

			
		} catch (Exception e) {
				}
		m_selectCandidates.clear();
		DismissWordsRendering("terminate");
	}

	@Called(callID = "Calls.controller.syncPreference")
	void synchronizePreferences() {
		arrangeWordPocessingDetails();
	}
	
	@Called(callID = "remoteText.CarriageLongJump")
	void skipWP() {
		try {
			m_RalveNex.m_ICoreGate.FinalizeWP("skip");
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		TerminateCandidates();		
	}

	@Called(callID = "Controller.terminateBySymbol")
	public void terminateBySymbol(Character symb) {
		// Shift inverts caps lock: caps on with shift on gives lower case, and caps off with shift
		// on gives upper case.
		boolean bCaps = (m_RalveNex.m_IWPCB.get_Caps() ^ m_RalveNex.m_IWPCB
				.get_Shift("oxffee"));
		Character symbVar;
		if (bCaps)
			symbVar = Character.toUpperCase(symb);
		else
			symbVar = Character.toLowerCase(symb);
		// Shift is cleared only after the case is chosen, so one shift press affects just this
		// symbol.
		m_RalveNex.m_IWPCB.UnShift("0xffee");
		
		try {
			m_IFinishComposing.exec(symbVar.toString(),"termi.withThis..");
		} catch (Exception e) {
			e.printStackTrace();
		}
	

		// With bBatch false the trailer gets no wordTerminated call; it is told about the symbol
		// through directSymbolSent below instead.
		terminateWPSession(true,false);

		if (m_IBlindSymbolTrailer != null) {
			m_IBlindSymbolTrailer.directSymbolSent(symbVar);
		}
	}
	
	
	float getAverageResolution(){
		// Falls back to 2.0F when the reflective call throws.
		float retVal = 2.0F;
		try {
			retVal = (Float) m_IGetResolution.exec();
		} catch (ReflectedClass.CallExceptionWrapper e) {
			e.printStackTrace();
		}
		
		return retVal;
		
	}

	@Called(callID="Services.getCycler")
	IContinousTimerAction getContinousTaskRunner(String strTarget,Runnable r,int iStartSignalDelay,IContinousTimerOperationEvents testDebugEvenst) {
		IActiveActionAdminCallback targetCallback = new ManageCycles();
		ActiveCycle actionCycle = null;
		if(DEBUG_CYCLES)
			Log.d("cycles","\n\n target "+strTarget);
		
		
		actionCycle = m_mapActiveCycles.get(strTarget);
		
		
		if(null==actionCycle){
			actionCycle = new ActiveCycle(r,iStartSignalDelay,testDebugEvenst,targetCallback);
			m_mapActiveCycles.put(strTarget, actionCycle);
			actionCycle.start();
			if(DEBUG_CYCLES)
				Log.d("cycles","new started "+strTarget);
		}
		else{
			// A running cycle is dismissed first, so restarting never leaves the old runnable
			// running alongside the new one.
			if(actionCycle.isActive())
				actionCycle.dismiss();

			if(DEBUG_CYCLES)
				Log.d("cycles","dismiss, restart "+strTarget);
			actionCycle.restart(r);
		}
				
		return actionCycle;
		
	}
	
	
	/**
	 * Cycles are dismissed but stay in the map, so a later request for the same target restarts
	 * the same instance.
	 */
	private void dismissCyclers(){
		Collection<ActiveCycle> collCyclers = m_mapActiveCycles.values();
		if(DEBUG_CYCLES)
			Log.d("cycles","dismiss cyclers ");
		for(ActiveCycle cycler:collCyclers){
			cycler.dismiss();
		}
	}
	
	@Called(callID = "Calls.ScreenRestored")
	void OnScreenRestored() {
		// The handler is bound to the calling thread's looper. The grab runs after the current
		// message has been handled, not inline.
		new Handler().post(new RequestRemoteTextGrab());
	}
	
	
    // Runs a dynamic action later from a Handler, with the arguments fixed when the job is built.
    class PosponedActionExecutor implements Runnable { 
    	IDynamicAction  m_IAction;
    	Object []       m_args;
    			
    	/**
    	 * The arguments are copied into a new array, so later writes to the caller's array do not
    	 * change the deferred call. With no extra arguments, varargs gives an empty array, not
    	 * null; m_args stays null only when null is passed explicitly.
    	 */
    	public PosponedActionExecutor( IDynamicAction action, Object... args   ) {
    		 m_IAction = action;
    		 if ( args != null ) {
    		     m_args = new Object [ args.length ];
    		     for( int i=0;i<args.length;i++) {
    		    	 m_args[i] = args[i];
    		     }
    		 }
    	}
    	
        public @Override void run() {
           try {
   			 // Only CallExceptionWrapper is caught and printed; any other exception thrown by the
   			 // action reaches the Handler's looper.
   			 m_IAction.exec( m_args );
   		} catch (ReflectedClass.CallExceptionWrapper e) {
   			e.printStackTrace();
   		}
    	}
    }

	class SaveRestoreInterruptedUISession {
		boolean m_bWPSession;
		List<String> m_listWords;
		String m_word;
		IRemoteTextConnectionState m_IRemoteTxtSave = null;
		Handler m_handler = new Handler();
		boolean m_bActive = false;
		int m_lockCount = 0;
		Object m_remoteTextConnection;
		Execute m_execute = null;

		SaveRestoreInterruptedUISession() {
			tempHideSave();
				
		}
		
		void activate() {
			new Handler().postDelayed(m_execute = new Execute(), 300);
		}
		
		/**
		 * A posted Execute cannot be withdrawn here, so the previous one is disarmed through its
		 * flag. A fresh one then runs 300 ms later, and only the newest restore can fire.
		 */
		void restart() {
			if (m_execute != null)
				m_execute.m_bActive = false;
			activate();
		}

		
		
		class Execute implements Runnable {
			boolean m_bActive = true;
			
			@Override
			public void run() {
				// Restores the saved word-processing state only while this run is still armed and
				// the keyboard is showing. Clearing m_saveRestoreUI afterwards makes the restore
				// happen once per session.
				if (m_bActive && m_ScreenManager.isShowing()) {
					Object wpState = SKApplication
							.getInstance().grabSharedKey("WP_STATE_SAVE");
					if (wpState != null) {
						m_RalveNex
								.ProcessResponse(m_RalveNex.m_IWPCB
										.RestoreFromSaved(wpState));
					// deactivate for this session
					m_saveRestoreUI = null;
					}
				}
			}
		}

	}



	class ToTextInputJob implements Runnable {

		@Override
		public void run() {
			toTextInput();
		}

	}

	class EmoticonsJob implements Runnable {

		@Override
		public void run() {
			boolean setMiniKBWeights = false;
			try {
				m_ScreenManager.hideView("key.gesture.instructions");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			
			UIState uiState = SKApplication.getInstance().getUIStateBuilder()
					.getUiState();
			// Toggles emoticons. Entering saves the mini keyboard weights. Leaving dismisses the
			// precise view, restores the weights and returns to letters, with the case taken from
			// the core.
			if (uiState.getMode() != UIState.mode.emoticons) {
				m_ScreenManager.storeMiniKbWeightsBeforeEmoticons();
				uiState.setMode(UIState.mode.emoticons);
				uiState.setCase(UIState.l_case.none);
				uiState.setVisibility(UIState.visibility.visible);

				try {
					m_ScreenManager.hideView("symbol.min.half.view");
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				try {
					m_IScreenManager_dismissPrecise.exec();
				} catch (ReflectedClass.CallExceptionWrapper e) {
					e.printStackTrace();
				}

				m_ScreenManager.restoreMiniKbWeightsAfterEmoticons();
				uiState.setMode(UIState.mode.letters);
				boolean bCaps = m_RalveNex.m_IWPCB
						.isCapitalCase();
				if (bCaps) {
					uiState.setCase(UIState.l_case.upper);
				} else {
					uiState.setCase(UIState.l_case.lower);
				}

			}
			// The snapshot is taken after the new mode is set and before Rebuild. After
			// rebuilding, the emoticons key is shown released and every view is invalidated so it
			// redraws.
			uiState.setSnapshotState();
			bToggleState = false;

			UIStateBuilder uiBuilder = SKApplication.getInstance()
					.getUIStateBuilder();

			try {
				uiBuilder.Rebuild();
			} catch (Exception e) {
				e.printStackTrace();
			}

			ISkViewEventHandler handler = uiBuilder
					.getHandler("emoticons.11");
			if (handler != null)
				handler.setIsKeyPressed(false);
			View vArray[] = SKApplication.getInstance()
					.getUIStateBuilder().getViews();
			for (View aView : vArray)
				aView.invalidate();

			
			if (setMiniKBWeights)
				m_ScreenManager.setPreciseMiniKbWeightsAfterEmoticons();
		}
		
	}

	

	

	class GoSettingsJob implements Runnable {

		@Override
		public void run() {
			startSettingsActivity();
		}
		
	}
	
	class LanguageJob implements Runnable {

		@Override
		public void run() {
			Log.d("lang", "run");
			createLang("lang4");
			m_editorObserver.setInterrupt();
		}
	}
	
	
	class LongPressCharTrailer {
		Cleaner m_cleaner;
		long m_lTime = System.currentTimeMillis();
		char m_charLast = 0;
		
		/**
		 * Handles a burst of long-press characters. A gap over 1000 ms starts a new burst: the
		 * last character is taken from the word being edited, or else from the word left of the
		 * cursor, which is re-set as the current word.
		 */
		void signal(byte key, char c) {
			long time = System.currentTimeMillis();
			if ((time  - m_lTime) > 1000) { 
				m_charLast = 0;
				if (m_RalveNex.m_IWPCB.isEditingAWord()) {
					String strSelect = m_selectCandidates.getSelectedWord();
					m_charLast = strSelect.charAt(strSelect.length()-1);
					try {
						int len = strSelect.length();
						m_RalveNex.m_IWPCB.SetWord(strSelect, true);	
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					try {
						String strSelect = (String) m_ILeftWord.exec();
						if (strSelect != null ) {
							RemoteTextConnector.getInstance().removeOneWordAnyDistance();
							m_RalveNex.ProcessResponse(m_RalveNex.m_IWPCB.SetWord(strSelect, true));
							m_charLast = strSelect.charAt(strSelect.length()-1);						
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			} 
			
			// Updated on every call, so presses less than a second apart keep extending the same
			// burst.
			m_lTime = time;
			
			// Disarms any cleanup still pending from an earlier failed append before trying again.
			if (m_cleaner != null) {
				m_cleaner.m_bActive = false;
			}
			
			try {
				if (m_charLast == 0)
						m_charLast = c;
				m_RalveNex.ProcessResponse(m_RalveNex.m_IWPCB.Append(new byte[] { key }, new char[] {c}, true));
				// Reset only after a successful append. On SizeException m_charLast keeps its
				// value and a Cleaner re-selects the current word 800 ms later.
				m_charLast = 0;
			} catch (CoreFacade.SizeException e) {
				e.printStackTrace();
				new Handler().postDelayed(m_cleaner = new Cleaner(), 800);
			}
			
		}
		
		class Cleaner implements Runnable {

			boolean m_bActive = true;
			@Override
			public void run() {
				if (m_bActive) {
					Handler h = new Handler();
					h.post(new SelectWordLoopbackJob(m_selectCandidates.getSelectedWord(), false));
				}
			}
			
		}
	}
	static boolean DEBUG_BATCH = false;
	
	@CallRef(callID="RemoteText.Left")
	IDynamicAction m_ILeftWord;

	@CallRef(callID="Calls.ScreenManager.doRemoteCursor")
	IDynamicAction m_IRemoteCursorOn;
	
	@CallRef(callID="Config.isWatchOrWear")
	IDynamicAction m_askIsWatchOrWear;
	
	@CallRef(callID="RemoteTText.grabBack")
	IDynamicAction m_IForceGrab;
	
	
	@HandlesResult(inService=ICoreLoader.class, ofCallID="LANGUAGE_LOADED")
	@Synchronized
	void onLanguageChanged() {
		postCoreLoad();
		m_ConnectCallbacks.run();
		m_posponedLoad.m_bActive = false;
		m_RalveNex.m_IWPCB.setExternalCharsEncoder(m_uiStateBuilder.getKeysOfCharacters());
		WordListCandidatesForSelection.init();
		setupSearchModeOrder(UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_sID.toLowerCase());
	}


	@HandlesResult(inService=ICoreLoader.class, ofCallID="INITIALIZED.CONTINUE")
	@Synchronized
	void coreOK() {
		
		setupSearchModeOrder(UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_sID.toLowerCase());
		
		postCoreLoad();
		m_ConnectCallbacks.run();
		m_posponedLoad.m_bActive = false;
		m_RalveNex.m_IWPCB.setExternalCharsEncoder(m_uiStateBuilder.getKeysOfCharacters());
		WordListCandidatesForSelection.init();
		
		
		if (LOG_SEQUENCE)
			Log.d("sequence", "core loader: thanksForPatience");
		m_ScreenManager.thanksForPatience("CoreOK");
	}


	// Looks up a language-prefixed resource first, then falls back to the plain name
	private static String getConfigString(String valueName,
			String strLanguage) {
		
		String result = "";
		String arrList[] =  new String[] {strLanguage, null};
			for (String strLang : arrList) {
				try {
					
					String strKeyName = null;
					
					if (strLang != null && strLang.length() > 0)
						strKeyName = strLang.toLowerCase() + "_" + valueName;
					else
						strKeyName = valueName;
					
					result = Reflection.getInstance().getResourceString(strKeyName);
				} catch (Exception e) {
					
					e.printStackTrace();
				}

				if (result != null && result.length() > 0) {
					break;
				}

			}
		return result;

	}
	
	/**
	 * Expects entries separated by semicolons, such as "1=coarse;2=fine". "coarse" maps to 0 and
	 * "fine" to 1, and any other value also gives 0.
	 */
	public void setupSearchModeOrder(String language) throws Error {
		
		m_searchComparitorSettings = getConfigString("search_comparitor", language);
		if (m_searchComparitorSettings != null  && m_searchComparitorSettings.length() > 0) {
			String []paramList = m_searchComparitorSettings.split(";");
			if (paramList != null && paramList.length > 0) {
				m_searchComparatorModeOrder = new int[paramList.length];
				// Only the first two supported advice modes are checked.
				int listOfMatchStyles[] = CoreAdapter.getInstance(null).m_IWPCB.getSuppotedSearchAdviseModes();
				for (int i=0; i < paramList.length; i++) {
					String param = paramList[i];
					if (param.contains("1=")) {
						int mode = 0;
						String value = param.replaceFirst("1=", "");
						if ("coarse".equalsIgnoreCase(value))
							mode = 0;
						
						if ("fine".equalsIgnoreCase(value))
							mode = 1;
						
						// Slot 0 is stored even when the mode is unsupported. The core is only
						// offered the mode when it is supported, and a failure there surfaces as
						// an Error.
						m_searchComparatorModeOrder[0] = mode;
						
						CoreAdapter controller = CoreAdapter.getInstance(null);
						try {
							if (listOfMatchStyles[0] == mode || listOfMatchStyles[1] == mode)
								CoreAdapter.getInstance(null).m_IWPCB.offerAdviceMode(mode);
						} catch (Exception e) {
							throw new Error("Could not set default Search Comparitor Mode [" + m_searchComparitorSettings + "]");
						}
						
					}
					
					if (param.contains("2=")) {
						int mode = 0;
						String value = param.replaceFirst("2=", "");
						if ("coarse".equalsIgnoreCase(value))
							mode = 0;
						
						if ("fine".equalsIgnoreCase(value))
							mode = 1;
						
						// Slot 1 holds -1 when the requested mode is not among the first two
						// supported ones.
						if (listOfMatchStyles[0] == mode || listOfMatchStyles[1] == mode)
							m_searchComparatorModeOrder[1] = mode;
						else
							m_searchComparatorModeOrder[1] = -1;
					}
					
				}
			}
		}
		
	}
	
	
	@SharedProperty(sharingID="Properties.Settings.searchComparitor")
	String m_searchComparitorSettings;



	@Override
	public void registerComponentCallbacks(ComponentCallbacks callback) {
		super.registerComponentCallbacks(callback);
	}

	@Called (callID="Calls.RemoteCursor.management")
	void remoteCursorManagement(Boolean bOn) {
		final PosponedActionExecutor pae;
		if (bOn) {
			pae = new PosponedActionExecutor(m_IRemoteCursorOn);
		} else {
			pae = new PosponedActionExecutor(m_IRemoteCursorOff);
		}
		
		// Runs the cursor call 50 ms later on the calling thread's looper, not inline.
		new Handler().postDelayed(pae, 50);
		
	}
	
	@Called(callID="Calls.Controller.transmitExternalText")
	void sendText2Editor(String strText) {
		
		m_IRemoteTextConnection.sendFromExternalSource(strText);
		
	}
	
	
	void pulseShift() {

		m_RalveNex.m_IWPCB.pulseShift();
		m_IRemoteTextConnection.shift();
		try {
			// The core shift goes first so that isCapitalCase already reflects it when the shift
			// state is synchronized.
			synchronizeShift(m_RalveNex.m_IWPCB.isCapitalCase());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	void setSearchAutoCompare() {
		CoreFacade.IWordProcessingCB.en_search_mode mode = CoreFacade.IWordProcessingCB.en_search_mode.fine;
		boolean bDefault = false;
		
		try {
			// The configured value must name an en_search_mode constant exactly. If it is missing
			// or invalid, the mode stays fine, or becomes auto_by_interval on a watch. A failing
			// watch query is ignored and leaves fine.
			String strMode = SKApplication.getInstance().getUIStateBuilder().getConfigParameters("default_search_mode")[0];
			mode = CoreFacade.IWordProcessingCB.en_search_mode.valueOf(strMode);
		} catch (Exception e) {
			bDefault = true;
		}
		
		if (bDefault) 
			try {
				boolean isWatch = (Boolean) m_askIsWatchOrWear.call();
				if (isWatch)
					mode = CoreFacade.IWordProcessingCB.en_search_mode.auto_by_interval;
			} catch (Exception e) {
			}
		
		m_RalveNex.m_IWPCB.setSearchAccuracyModeSelect(mode);
				
	}
	
	/**
	 * Number of rapid backspaces counted before backSpace() switches to batch erasing.
	 */
	int m_iPerSymbolEraseLimit = 10;
	
	@propertyRef(sharingID="Properties.Settings.letterLongPressEnabled")
	IDynamicProperty m_propLetterLongPressEnabled; 
	
	@CallRef(callID="MonekyWord.Display.AddChar") IDynamicAction m_IMonkeyWordDisplayAddChar;
	
	@CallRef(callID="ScreenManager.iconize") IDynamicAction m_IIconize; 
	
	boolean DEBUG_SWIPE_HANDLERS = false; 
	
	@CallRef(callID="RemoteTextConnector.isGrabbed")
	IDynamicAction m_IIsGrabbing;
	
	@CallRef(callID="RemoteTextConnector.finalzeComposing")
	IDynamicAction m_IFinalizeComposing; 
	
	@ModelEventListener
	class SoftKeyEventListener implements ISoftKeyEvent
	{
		BackspaceCount m_backCount = new BackspaceCount();
		LongPressCharTrailer m_lpCharTrailer = new LongPressCharTrailer();
		
		@SuppressWarnings("rawtypes")
		@Override
		public IUnknown queryInterface(Class c) {
			// Returns this only for its own class, ISoftKeyEvent or IUnknown, and null for any
			// other interface.
			if(!c.equals(this.getClass()) && !c.equals(ISoftKeyEvent.class) && !c.equals(IUnknown.class))
				return null;
			return this;
		}

		@Override
		public void backSpace() {
			try {
				if(!m_backCount.isBatch())
				{
					sendBackspace("backspace()"); 
					m_IRemoteTextConnection.checkCase();
					
				}
				else
				{
					if(DEBUG_BATCH)
						Log.d("batch","Exec it!");
					
					m_IRemoteTextConnection.eraseBatch();
					
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void space() {
			
			try {
				
				sendSpace(true, 6);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void changeTransparent() {
			
			try {
				UIState uiState = (UIState) m_IUIState.get();
				// Toggles between the two states; any visibility other than invisible becomes
				// invisible.
				if(uiState.getVisibility().equals(UIState.visibility.invisible))
				{
					uiState.setVisibility(UIState.visibility.visible);
					
				}
				else
				{
					uiState.setVisibility(UIState.visibility.invisible);
				}
				m_IRebuildState.exec();
			} catch (ReflectedClass.CallExceptionWrapper e) {
				e.printStackTrace();
			}
		}

		@Override
		public void enter() {
			// The composing text is committed before the enter key so that it lands ahead of the
			// line break.
			RemoteTextConnector.getInstance().finishComposeAndCommit(null, "enter");
			 SendENTERToTarget();
		}

		@Override
		public void shift() {
			try
			{
				UIState uiState = (UIState) m_IUIState.get();
				// Shift acts only in letters mode, and failures are ignored silently.
				if(uiState.getMode() == UIState.mode.letters)
					pulseShift();
			}catch(Exception e)
			{
				
			}
		}

		@Override
		public void wordEnd(char c) {
			RemoteTextConnector.getInstance().finishComposeAndCommit(Character.toString(c), "wordEnd");
			// A failure to finalize does not skip BreakChain or the dismissal.
			try {
				m_RalveNex.m_ICoreGate.FinalizeWP("Terminate with symb");
			} catch (Exception e) {
				e.printStackTrace();
			}

			m_RalveNex.m_IWPCB.BreakChain();
			
			DismissWordsRendering("terminate");

		}

		@Override
		public void capslock() {
				
			pulseCaps();
		
		}

		@Override
		public void settings() {
			
			// Posting defers the settings launch until the current key handling has returned.
			new Handler().postDelayed(new GoSettingsJob(), 50);
			
		}

		@Override
		public void emoticons() {
			
			try {
				// Composing is finalized and the word session terminated before the emoticons view
				// opens 50 ms later.
				m_IFinalizeComposing.exec((Object)null);
				terminateWPSession(true, true);
			} catch (ReflectedClass.CallExceptionWrapper e) {
				e.printStackTrace();
			}
			new Handler().postDelayed(new EmoticonsJob(),50);
			
		}

		@Override
		public void language() {
			new Handler().post(new LanguageJob());
			
		}

		@Override
		public void escape() {
			new Handler().post(new ToTextInputJob());
			
		}

		@Override
		public void swipeSpecialChar(char c) {
			
			try {
				m_RalveNex.m_ICoreGate.FinalizeWP("swipeSpecialChar");
				m_RalveNex.m_IWPCB.BreakChain();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			if(DEBUG_SWIPE_HANDLERS)
				Log.d("swipe.handlers","Special char "+c);
				
		
			RemoteTextConnector.getInstance().finishComposeAndCommit(Character.toString(c), "swipeSpecialChar");


		}

		@Override
		public void swipeCharacter(char c) {
			try {
				if(DEBUG_SWIPE_HANDLERS)
					Log.d("swipe.handlers", "swipe char char "+c);
				String word = (String)m_IMonkeyWordDisplayAddChar.exec(c);
				new Handler().post(new InspectWordList(word));
			} catch (Exception e) {
			}
			
		}

		@Override
		public void pressedSymbol(char c) {
			try {
				String word = (String)m_IMonkeyWordDisplayAddChar.exec(c);
				if(DEBUG_SWIPE_HANDLERS)
					Log.d("swipe.handlers", "pressed symbol "+c);
			} catch (Exception e) {
			}
			
			
		}

		@Override
		public void precise() {
			m_ScreenManager.togglePreciseMiniHalfKB(0);
			
		}

		@Override
		public void special() {
			m_ScreenManager.togglePreciseMiniHalfKB(1);
			
		}

		@Override
		public void iconize() {
			new Handler().postDelayed(new Runnable(){
			
				@Override
				public void run() {
					try {
						m_IIconize.exec();
					} catch (ReflectedClass.CallExceptionWrapper e) {
						e.printStackTrace();
					}
				}
			
			}, 30);
			
			
		}

		@Override
		public void cursorleft(int iRange) {
			try
			{
				Log.d("cursor.move","left "+iRange);
				{
					PosponedActionExecutor executor = new PosponedActionExecutor(m_IRemoteCursorOn);
					new Handler().postDelayed(executor, 50);
				}
			}
			catch(Exception e)
			{
				
			}
		}

		@Override
		public void cursorright(int iRange) {
			try
			{
				
				// A positive range moves by a word; zero or negative moves by one character.
				if(iRange > 0)
					m_IRemoteTextConnection.cursorWordRight();
				else
					m_IRemoteTextConnection.cursorCharRight();
				
				PosponedActionExecutor executor = new PosponedActionExecutor(m_IRemoteCursorOn);
			}
			catch(Exception e)
			{
				
			}
		}

		@Override
		public void dismissPreciseHalfKB() {
			try {
				m_IScreenManager_dismissPrecise.exec();
			} catch (ReflectedClass.CallExceptionWrapper e) {
				e.printStackTrace();
			}
			
			// When the keyboard is in emoticons mode, the emoticons view is reopened after the
			// precise keyboard closes.
			if(m_uiStateBuilder.getUiState().getMode().equals(UIState.mode.emoticons))
			{
				new Handler().postDelayed(new EmoticonsJob(), 50);
			}
		}

		@Override
		public void sizeMenu() {
			try
			{
				boolean bShowed = m_ScreenManager.isPopupViewShown("keyboard.size.menu");
				// Pressing again while the size menu is shown closes it instead of toggling the
				// size.
				if(bShowed)
				{
					m_ScreenManager.hideView("keyboard.size.menu");
				}
				else
					toggleSizeOfKeyboard();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}

		@Override
		public void toggleInvisible() {
			
			impToggleInvisible();		
		}

		@Override
		public void microphone() {
			voiceInput();
			DismissColorPickerView();
		}

		@Override
		public void colorpicker() {
			Log.d("swipe_action", "colorpicket()=>requestColorPicker()");
			requestColorPicker();
		}

		@Override
		public void lockCurrent() {
			String word = m_selectCandidates.getSelectedWord();
			if(word != null && word.length() > 0)
			{
				Handler handler = new Handler();
				handler.post(new LockWordJob(word));
			}
		}

		@Override
		public void longPressOnChar(byte keyCode, char symb) {
			
			boolean bLpCharEnabled = false;

			try {
				// If the property can't be read, the flag stays false and the press goes to the
				// trailer.
				bLpCharEnabled = (Boolean) m_propLetterLongPressEnabled.get();
			} catch (ReflectedClass.CallExceptionWrapper e) {
				e.printStackTrace();
			}

			
			if(!bLpCharEnabled)
				m_lpCharTrailer.signal(keyCode, symb);
			else
			{
				// With long press enabled, the long-press view is shown only outside precise mode.
				if(!SkScreenManager.isPrecise())
					m_ScreenManager.displayLongPressView(keyCode, symb, false);
			}
		}

		@Override
		public void deleteCurrentWord() {
			// A word captured by the connector takes precedence over the selected candidate.
			String word = RemoteTextConnector.getInstance().getCapturedWord();
			if(word == null)
				word = m_selectCandidates.getSelectedWord();
			
			DismissWordsRendering("delete curr word");
			
			// The dialog opens only for a non-null word whose SearchAll result has its second flag
			// set. The word rendering is dismissed either way.
			if(word != null && m_RalveNex.m_IWPCB.SearchAll(word)[1])
			{	
				new DeleteCurrentWordDialog(word).show();
			}
		}

		@Override
		public void splitKeyboard() {
			UIState uiState = m_uiStateBuilder.getUiState();
			int iViewId = 0;
			// Any split state other than not_split switches back to the full docked layout.
			if(uiState.getSplit().equals(UIState.split.not_split))
			{
				iViewId = R.id.split_small_visible;
			}
			else
			{
				iViewId = R.id.full_docked_low_visible;
			}
			
			handleSateSwitchByIdentifier(uiState, iViewId);
			// Rebuild and hiding the menu are guarded separately, so a failed rebuild still hides
			// the size menu.
			try {
				m_uiStateBuilder.Rebuild();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				m_ScreenManager.hideView("keyboard.size.menu"); 	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void endSwipe() {
			try {
				boolean bIsCaps = m_RalveNex.m_IWPCB.isCapitalCase();
				Log.d("key.draw","dsync shift caps?="+bIsCaps);
				synchronizeShift(bIsCaps);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		public void implementDeleteThisWord(String word) {

			// For a null or empty word nothing is deleted, but the session is still finalized and
			// the chain broken below.
			if(word != null && word.length() > 0)
			{
				m_RalveNex.m_IWPCB.DeleteThisWord(word);
				Toast t = Toast.makeText(AdaptingController.this, "word removed: "+word, Toast.LENGTH_LONG);
				t.show();
				// The core is reset after the deletion, before the word is finalized in the
				// editor.
				m_RalveNex.m_IWPCB.Reset();
				RemoteTextConnector.getInstance().finalizeComposing(word);
				
			}
			
			try {
				m_RalveNex.m_ICoreGate.FinalizeWP("delete curr word");
			} catch (Exception e) {
				e.printStackTrace();
			}

			m_RalveNex.m_IWPCB.BreakChain();
			
		}
		
		
		class BackspaceCount
		{
			/**
			 * The window starts at construction time, so a backspace within 200 ms of creation
			 * already counts as part of a run.
			 */
			long m_lastTime = System.currentTimeMillis();
			int m_count = 0;
			
			// Backspaces following each other within 200 ms are erased as a batch after the limit
			boolean isBatch()
			{
				boolean bIsGrabbed = false;
				boolean bRet = false;
				try {
					// If the grab query fails, this is treated as not grabbing.
					bIsGrabbed = (boolean)m_IIsGrabbing.exec();
				} catch (ReflectedClass.CallExceptionWrapper e) {
					e.printStackTrace();
				}
				// While a word is being edited and the connector is not grabbing, the run is
				// restarted and every backspace erases a single symbol.
				if(m_RalveNex.m_IWPCB.isEditingAWord() && !bIsGrabbed)
				{
					m_lastTime = System.currentTimeMillis();
					m_count = 0;
					return false;
				}
				
				// The gap is measured from the previous backspace, not the first one of the run,
				// so a steady run keeps counting as long as no two presses are more than 200 ms
				// apart.
				if((System.currentTimeMillis()-m_lastTime > 200))
				{
					m_lastTime = System.currentTimeMillis();
					m_count = 0;
					bRet = false;
				}
				else
				{
					m_lastTime = System.currentTimeMillis();
					// Post-increment compares the old count. The first backspace after a gap
					// resets it to 0, so with the limit of 10 the 13th backspace in a rapid run is
					// the first one erased as a batch.
					bRet = m_count++>m_iPerSymbolEraseLimit;
				}
				
				return bRet;
			}
		}
		
		class DeleteCurrentWordDialog
		{
			AlertDialog m_dlg = null;
			String m_strTiltle = "";
			String m_strMessage = "";
			AlertDialog m_dialog; 
			String m_sWord = "";
			
			DeleteCurrentWordDialog(String sWord)
			{
				m_sWord = sWord; 
				m_strTiltle = getResources().getString(R.string.confirm_word_delete);
				m_strMessage = String.format(getResources().getString(R.string.word_delete_template), m_sWord);
			}
			
			DeleteCurrentWordDialog show()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(AdaptingController.this);
				
				builder.setTitle(m_strTiltle);
				builder.setMessage(m_strMessage);					
				
				builder.setPositiveButton(getResources().getString(R.string.yes), new PositiveHandler());
				builder.setNegativeButton(getResources().getString(R.string.no), new NegativeHandler());
				
				
				m_dlg = builder.create();
				WindowManager.LayoutParams lp = m_dlg.getWindow().getAttributes();
				// The dialog borrows the main view's window token because it is shown from an
				// input method service rather than an activity.
				lp.token = UrgentSharedData.CViewCollection.m_MainView.getWindowToken();
				lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
				m_dlg.getWindow().setAttributes(lp);
				// FLAG_ALT_FOCUSABLE_IM inverts how this window interacts with the input method.
				m_dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				m_dlg.show();
				
				return this;
			}
			
			void dismiss()
			{
				// Any failure while dismissing is ignored.
				try 
				{
					m_dlg.dismiss();
				}
				catch(Exception e)
				{
					
				}
				
			}
			
			class PositiveHandler implements DialogInterface.OnClickListener
			{
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					// The dialog closes first. After the word is deleted, composing is finalized
					// once more with no word.
					m_dlg.dismiss();
					implementDeleteThisWord(m_sWord);
					RemoteTextConnector.getInstance().finalizeComposing(null);

				}
				
			}
			
			class NegativeHandler implements DialogInterface.OnClickListener
			{
				@Override
				public void onClick(DialogInterface dialog,	final int which) {
					m_dlg.cancel();
				}
				
			}
			
			
		}
		
		
		
	}
    
    // Locks a word in the core, posted through a Handler so it runs after the current callback
    // returns.
    class LockWordJob implements Runnable {
    	 String m_sWord = "";
    	 LockWordJob( String s ) { m_sWord = s; }
    	 
         public @Override void run() {
         	CoreAdapter core = CoreAdapter.getInstance(null);
 			try {
 				// An empty string has length 0 and takes the else branch, so SetWord is called
 				// with "".
 				if ( (m_sWord.length() == 1) &&
 					 !(core.m_IWPCB.isLegalChar(m_sWord.charAt(0))) ) { // a single character the core does not accept
 					core.m_ICoreGate.FinalizeWP("Refused SetLockWordJob");
 					// The refused character is committed as plain text after the core's word
 					// processing is finalized, then the candidate rendering is dismissed.
 					RemoteTextConnector.getInstance().finishComposeAndCommit( m_sWord , "lockWordJ");
 					DismissWordsRendering( "Refused SetLockWordJob" );
 				} else {
 					core.ProcessResponse(core.m_IWPCB.SetWord(m_sWord, true));
 				}
 			} catch (Exception e) {
 				e.printStackTrace();
 			}
         }
     }
	
	class AdditionalDataCameEvent implements IAdditionalDataArrived 
	{
		
		Handler m_handler = new Handler();
		
		@Override
		public void updateWord(String str, List<String> srcIds)
		{
			// Updates that list WordsViewRenderer among their sources are ignored; all others are
			// re-rendered on this handler.
			if(!srcIds.contains(WordsViewRenderer.class.toString()))
			{
				m_handler.post(new InspectWordList(str));
			}
		}

		@SuppressWarnings("rawtypes")
		@Override
		public IUnknown queryInterface(Class c) {
			// Same rule as the key listener: only its own class, IUnknown or
			// IAdditionalDataArrived.
			if(!c.equals(getClass()) &&
					!c.equals(IUnknown.class) &&
					!c.equals(IAdditionalDataArrived.class))
				   return null;
			return this;
		}
	
	}

	/// the word for current enter-symb procedure
	String lastTargetWord_;

	
	/**
	 * 
	 * External input
	 *
	 */
	class ExternalListener implements INetKeysEvents {

		/**
		 * Only set once external input connects while a screen manager exists, and cleared on
		 * disconnect.
		 */
		boolean m_bConnected = false;
		
		public IUnknown queryInterface(@SuppressWarnings("rawtypes") Class c) {
			
			// Answers only for IUnknown, INetKeysEvents and this listener's own class; any other
			// interface gets null.
			if( c.equals(IUnknown.class) ||
				c.equals(INetKeysEvents.class) ||
				c.equals( getClass()) ){
				
				return this;
			}
			else{
				return null;
			}
		}
		
		public boolean isConnected(){
			return m_bConnected;
		}
		
		@Override
		public void externalInputConnected(String strType) {
			
			if(m_ScreenManager!=null){
				// A visible on-screen keyboard is collapsed so the external device takes over
				// input.
				if(m_ScreenManager.isKeyboardShown())
					m_ScreenManager.collapse(true);
					
				m_bConnected = true;
			}
			
		}

		@Override
		public void onNetInputCode(int keyId) {
			Log.d("debug.blueth", "code " +keyId);
		
			// Ids 0, 1 and 3 map to key 1, ids 2, 4 and 7 to key 2; every other id stays -1 and
			// falls through to the command branch below.
			int keyNumber = -1;
			
			if (keyId == 1) keyNumber = 1;
			if (keyId == 2) keyNumber=2;
			if (keyId == 3) keyNumber= 1;
			if (keyId == 4) keyNumber=2;
			if (keyId == 0) keyNumber= 1;
			if (keyId == 7) keyNumber=2;

			// Codes arriving before the core is initialized or while the screen is not showing are
			// dropped.
			if(m_RalveNex.IsInitialized() && m_ScreenManager.isShowing())
			{
				m_ScreenManager.collapse(true);
				
				if(keyNumber >=0)
				{
					// Falls back to 'a' when no letter in the character map is bound to this key
					// id. The lookup uses the raw keyId, not keyNumber.
					char c = 'a';
					Map<Character, Integer> mapSymb = SKApplication.getInstance().getUIStateBuilder().getKeysOfCharacters(); 
					Set<Map.Entry<Character,Integer>> set = mapSymb.entrySet();
					for ( Map.Entry<Character,Integer> entry : set) {
						Character curr = entry.getKey(); 
						if(Character.isLetter(curr) && entry.getValue() == keyId)
						{
							c = (char)curr;
							break;
						}
					}					
					
					try {
						Log.d("debug.blueth.write", "print " + keyNumber + " [" + c+"]");
						m_RalveNex.ProcessResponse(m_RalveNex.m_IWPCB.Append(new byte[]{(byte) keyNumber}, new char[]{c}, false));
					
					} catch (CoreFacade.SizeException e) {
						e.printStackTrace();
					} 
					
		

				}
				else
				{
				
					// Command ids: 5 backspace, 6 space that also dismisses the word view, 16
					// shift, 11 enter. Other ids do nothing.
					if(keyId == 5)
						try {
							sendBackspace("Net");
						} catch (Exception e) {
							e.printStackTrace();
						}
				 
					else 
					if(keyId == 6){
							
						try {
							sendSpace(true, 6);
							DismissWordsRendering(lastTargetWord_);
						} catch (Exception e) {
							e.printStackTrace();
						}	
					}
					
					if(keyId == 16)
						pressShift(false);
					else if(keyId == 11)
					{
						pressEnter();
					}
			
				}	

			}
		
		}

		@Override
		public void disconnected() {
			if(m_ScreenManager!=null)
				if(m_ScreenManager.isShowing())
					m_ScreenManager.collapse(false);
			m_bConnected = false;
		}
		
	}
	
	
	class EditorObserver{


		
		RemoteTextConnector.RemoteBrief m_lastBrief = null;
		
		private boolean m_bInterrupt = false;
		
		void setLastBrief(RemoteTextConnector.RemoteBrief info){
			
			if(UrgentSharedData.sm_ViewCollection.m_MainView == null)
				return  ;

			
			// Only a changed brief restarts scheduling, and the previous scheduler is stopped
			// first so only the newest one can act.
			if(m_lastBrief == null || !m_lastBrief.equals(info))
			{
				m_lastBrief = info;
				
				if(m_scheduler!= null)
					m_scheduler.stop();
				
				m_scheduler = new VisualizationScheduler(); 
				
				// The scheduler is armed only for text targets with a saved word-processing state;
				// otherwise it never runs.
				if(m_lastBrief.m_bText){
					
					Object savedState = SKApplication.getInstance().grabSharedKey("WP_STATE_SAVE");
					
					if(savedState!=null)
						m_scheduler.set(info, savedState);
				}
				
				
				
			}


		}
		
		
		public void setInterrupt(){
			m_bInterrupt = true;
		}
		
		class RestoreWP implements Runnable{
			
			Object m_wpState;
			
			RestoreWP(Object saved){
				m_wpState=saved;
			}
			public void run() {
				m_RalveNex.ProcessResponse(m_RalveNex.m_IWPCB.RestoreFromSaved(m_wpState));
				
			}

		}
		
		
		
		VisualizationScheduler m_scheduler = null;
		
		class VisualizationScheduler implements Runnable{

			RemoteTextConnector.RemoteBrief m_init = null;
			
			Object m_saved;
			
			boolean m_bActive = true;
			int m_sameFound = 0;
			
			void set(RemoteTextConnector.RemoteBrief brief, Object saved) {
				m_init = brief;
				m_bActive = true;
				m_saved = saved;
				// Posting needs a Looper on the calling thread.
				new Handler().postDelayed(this, 50);
			}

			
			void stop(){
				m_bActive = false;
			}

			public void run() {
				
				if(!m_bActive) return; 
				
				// Any brief change during the wait cancels this scheduler for good.
				if(!m_init.equals(m_lastBrief))
					m_bActive = false;
				else{
					// Re-posts three times, so it acts on the fourth run, about 200 ms after set()
					// when each 50 ms delay holds, and only if the brief stayed the same.
					if((m_sameFound++ < 3))
						new Handler().postDelayed(this, 50);
					else{
						if(m_init.m_bText){

							try {
								
								// Briefs with action 177 get no screen and no state restore.
								if(m_init.m_iAction != 177)
								{
									if(!m_ScreenManager.isKeyboardShown())
									{
										createScreen("remoteTetxt");
										
										// A pending interrupt skips iconizing once, then is
										// cleared below.
										if(!m_bInterrupt)
											m_ScreenManager.iconize();
									}
										
									m_bInterrupt = false;
									
									// A plain Object instance is the marker for no saved state to
									// restore.
									if(!m_saved.getClass().equals(Object.class))
										new Handler().postDelayed(new RestoreWP(m_saved), 100);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						else{
							EndUISession();
						}
					}

				}
			}
			
		}


		
		
		
	}
	
	/**
	 * Implementation of callback for processing remote text context. 
	 */
	class RemoteTextCallback implements RemoteTextConnector.IRemoteTextCallback{

		@Override
		public void finalizeWordProcessingAndRendering(boolean bNoFlush) {
			// A failure here is only logged; the session is still terminated below.
			try {
				m_RalveNex.m_ICoreGate.FinalizeWP("remote callback");
				m_RalveNex.m_IWPCB.BreakChain();
				CaseTrailer.removeCase(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			terminateWPSession(false,true);
			
		}

		@Override
		public void onWordsCapturing(String sRetrieved, String strBefore,
				boolean bDelete) {
			CaseTrailer.removeCase(1);
			
		}

		@Override
		public void remoteCommitWord() {
			dismissAddToDicView("remoteCommitWord");
			CaseTrailer.removeCase(1);
		}
		
		public void remoteComposingText(){
			dismissAddToDicView("remoteCommitWord");
		}

		@Override
		public void headerContextChanged() {
			
		}

		@Override
		public void finishComposingWithEndSymbol() {
			
			CaseTrailer.removeCase(1);
			
			String strCurrentWord = RemoteTextConnector.getInstance().getCurrentlyComposedWord();

			// A null composed word only clears the renderer; otherwise the job runs synchronously
			// on this thread.
			if(strCurrentWord == null)
            	m_WordsRenderer.clear();
            else
            	new FinishComposingLoopBackJob(strCurrentWord,true).run();
		}

		@Override
		public Object getTextForImeAction(int iAction) {
			return AdaptingController.this.getTextForImeAction(iAction);
		}

		@Override
		public void noAutocaps() {

			// Failures are swallowed without logging.
			try {
				m_RalveNex.m_IWPCB.HeaderContext();
			} catch (Exception e) {
			}
			
		}

		@Override
		public void numericFieldSet() {
			CaseTrailer.removeCase(1);
			screenManagement_2NumpadChars(1);
		}

		@Override
		public void defaulCharset() {
			screenManagement_2Symbols();
			
		}

		@Override
		public void autocaps() {
			m_RalveNex.m_IWPCB.forceShift("autocaps");
			
		}

        public void inputTargetChanged(RemoteTextConnector.RemoteBrief info){
        	Log.d("remoteTxt", info.toString());
            m_editorObserver.setLastBrief(info);
        }

		@Override
		public void remoteSelectChange() {

			if(m_saveRestoreUI != null){
				m_saveRestoreUI.restart();
			}
		}

		
	};
	
	@InjectWorker ( referenceID="remote.text.view" ) IUnknownManagedView m_replicator;

   // After a word is chosen, decides whether the core must learn it or change its case, then
   // clears the candidates and schedules PostWordSelectedJob.
   class FinishComposingLoopBackJob  implements Runnable {
    	String m_strWord = "";
		ExtendedWordSearchInfo m_info;
    	 
    	FinishComposingLoopBackJob( String strWord, boolean bTrim ) {
    		// The info is looked up by the trimmed word when the job is built, not when it runs,
    		// so it reflects the map at posting time. m_strWord keeps the untrimmed text.
    		m_info = m_mapSourceInfo4Rendering.get( strWord.trim() );
    		m_strWord = strWord;
    	}
    	
		   @Override
		   public void run() {
		    	
				// Read before m_selectCandidates.clear() below, which would otherwise drop it.
				String monkey = m_selectCandidates.getMonkeyWord();
				// 0 means no change, 1 means the word was queued for adding in context, 2 means it
				// was accepted with forced caps.
				int iReason=0;
				String word = m_strWord.trim();
				// With no monkey word and a word that is not artificial, the reason stays 0 and
				// only the clearing below runs.
				if (   ( monkey == null || monkey.length() <=0 )&&
						!m_selectCandidates.isTheWordArtificial( word ) ) {
					// nothing to do
				} else {
					// Index 1 of the SearchAll result is read as dictionary membership.
					boolean isWordInDictionary = m_RalveNex.m_IWPCB.SearchAll( word  )[1];
					if ( !isWordInDictionary ) {
						 m_RalveNex.m_IWPCB.readyToAddInContext(  word   );
						 iReason = 1;
					} else {
						boolean bForced =   m_RalveNex.m_IWPCB.isForcedCaps();
						// Without rendering info, the core's forced-caps flag is kept as it is;
						// with info, the word must also have been rendered.
						if (  m_info != null ) {
							if (bForced && m_info.isWordRendered()  ) {
								bForced = true ;
						    } else {
						    	bForced = false;
						    }
						}
						
						String strSelected = m_selectCandidates.getSelectedWord();
		
						if ( bForced ) {
			                iReason = 2;	
		 				} else {
		 					 // the word is in the dictionary but differs in case from the candidates
		 					if ( ( word.equalsIgnoreCase(monkey) && !word.equals(monkey) ) ||
		 						 (  word.equalsIgnoreCase(strSelected) && !word.equals( strSelected ) ) ) {
		 					}
		 					boolean bChangeCase = false;
							if (bChangeCase ) {
								iReason = 2;
							    word = monkey;
		                    }
		 					
		 				} 
					}
				}
				
			     // Candidates and renderer are cleared whatever the reason. If the factory returns
			     // no runner, PostWordSelectedJob is skipped.
			     ICancellableRun runner=m_cancellableRunnerFactory.getRunner( PostWordSelectedJob.class );
			     m_selectCandidates.clear();
			     if ( m_WordsRenderer != null ) m_WordsRenderer.clear();
			     if ( runner != null ) {
					  runner.run( new PostWordSelectedJob( monkey, word, iReason  ),80);
				 }
		   }

    }
    
    
   class SelectWordLoopbackJob  extends FinishComposingLoopBackJob {
	   
	   SelectWordLoopbackJob( String strWord, boolean bTrim ) {
		   super( strWord, bTrim );
		   m_strWord = strWord;
	   }
	   
	   /**
	    * Order matters: explicit correction is reset before the base job clears the candidates.
	    * Then the untrimmed word goes to the remote editor, and only after the layout returns to
	    * normal is the chain finalized with the trimmed word.
	    */
	   @Override
	   public void   run() {
		   try {
			m_RalveNex.m_IWPCB.setExplictCorrection( -1 , false );
		} catch (CoreFacade.UnknownProcessingException e1) {
			e1.printStackTrace();
		}
		   super.run();
		   RemoteTextConnector.getInstance().sendingWordToRemoteEditor( m_strWord , true,  "SelectWordLoopbackJob" );
		   try {
			backToNormalLayout( false );
		} catch ( ReflectedClass.CallExceptionWrapper e1 ) {
			e1.printStackTrace();
		}
		 m_RalveNex.m_ICoreGate.forgetUndo();
          // Failures while finalizing the chain or setting the prefix are ignored.
          try {
              m_RalveNex.m_ICoreGate.FinalizeWordProcessingSetChain( m_strWord.trim() );
          	  m_RalveNex.m_IWPCB.setPrefix( m_strWord.trim()  );
          } catch (Exception e) {
          }
	   }
   }
   
	class InputFieldCallback implements IInputFieldCallback {
    	 
            @Override
            public void wordSelected(String str) { 
            	// new Handler() binds to the calling thread's Looper, so this must run on a thread
            	// that has one, normally the main thread.
            	Handler h =  new Handler();
            	m_selectCandidates.getSelectedWord();
            	h.post( new SelectWordLoopbackJob(str, false) );
            }
            @Override
            public void resetProcessing() {

               	Log.d( "select", "ResetProcessing" );

            	// Read before RebirthWP, so the new prediction depends on whether a word was being
            	// edited before the reset.
            	boolean  isProcessing = m_RalveNex.m_IWPCB.isEditingAWord();
            	m_RalveNex.m_ICoreGate.RebirthWP();
            	RemoteTextConnector.getInstance().removeCurrentlyTypedWord();
                DismissWordsRendering( "reset processing" );
                m_selectCandidates.clear();
                if ( isProcessing ) {
           			m_RalveNex.ProcessResponse(m_RalveNex.m_IWPCB.predictAnyWord());
                }
            }
            
            @Override
            public void setLockWord(String strTag) {
                Handler handler = new Handler();
                handler.post(  new LockWordJob( strTag ) );
            }

            @Override
            public void setLockDefaultWord() {
            	String strToLock = m_selectCandidates.getSelectedWord();
            	setLockWord(strToLock);
            }

            @Override
            public String getCurrentWord(){ 
				// Returns an empty string, not null, when no word is being edited.
				String res = m_RalveNex.m_IWPCB.isEditingAWord() ? m_selectCandidates.getSelectedWord() : "";
            	return res;
			}

            @Override
            public void terminate() {
                try {
                    m_RalveNex.m_ICoreGate.FinalizeWP("WP");
                    DismissWordsRendering("terminate");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
         
            
            @Override
            public void riseWord2Top( String str  ) {
               RemoteTextConnector.getInstance(). setNoFinishOnnFinal();
               DismissWordsRendering( "m_wordListener");
               CommitWord( str, "riseword2top", 2 );
               m_RalveNex.m_ICoreGate.forgetUndo();
               
               ExtendedWordSearchInfo ext;
               // When no word is being edited, the word is first set in the core and the fake
               // monkey info is used. A failure here abandons the action after the word is already
               // committed.
               if ( !m_RalveNex.m_IWPCB.isEditingAWord() ) {
               try {
					m_RalveNex.m_IWPCB.SetWord( str, true );
					ext =  m_RalveNex.m_IWPCB.getMonkeyWordFakeInfo(); // just not null
					  
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
               } else {
            	   // While editing, the rendered info is used, replaced by the fake monkey info
            	   // when str is the current monkey word. Exceptions here leave the map entry in
            	   // place.
            	   ext = m_mapSourceInfo4Rendering.get( str );
            	   try {
            	   if ( str.equals(    m_RalveNex.m_IWPCB.getMonkeyWord() )		) {
					ext = m_RalveNex.m_IWPCB.getMonkeyWordFakeInfo();
                   }
            	   } catch (Exception e) {

            	   }
				 
               }
               if ( ext != null && str != null) {
            	   int iRes = m_RalveNex.m_IWPCB.getRiseByPriorityPermission( ext );
            	   // A non-zero permission only shows a toast: -2 selects the misspelling message,
            	   // any other non-zero value the prediction message. Only 0 opens the
            	   // confirmation dialog.
            	   if ( iRes != 0 ) {
            		     String messageFormat=getResources().getString( 
            		    		 ( iRes == -2 )? R.string.refusing_rise_word_misspelling : R.string.refusing_rise_word_prediction );
            		     Toast toast = Toast.makeText( AdaptingController.this,
            		    		                       String.format( messageFormat, ext.getWord() ),
            		                                  Toast.LENGTH_LONG  );
            			 toast.show(); 
            	 	} else {
            	 		new RizeWordPriorityCurrentWordDialog( ext, str).show();
            	   }
               }
               
            }

            @Override
            public void deleteCurrentWord() {
            	// The word captured by the remote connector comes first; the selected candidate is
            	// the fallback.
            	String strGrabbed = RemoteTextConnector.getInstance().getCapturedWord();
          	    if ( strGrabbed == null ) {
          	       strGrabbed =  m_selectCandidates.getSelectedWord();
          	    }
            	DismissWordsRendering( "delete curr word" );
            	if ( strGrabbed != null ) {
            	boolean[] rr = m_RalveNex.m_IWPCB.SearchAll( strGrabbed );
            	// The confirmation dialog appears only for a word found in the dictionary.
            	if ( rr[1] ){
            		new DeleteCurrentWordDialog( strGrabbed ).show();
            	}
            	}
            }
            
            public void implementDeleteThisWord( String strGrabbed) {
            	// A null or empty word skips deletion, but word processing is still finalized and
            	// the chain broken.
            	if ( strGrabbed != null && strGrabbed.length()>0 ) {
               	    m_RalveNex.m_IWPCB.DeleteThisWord(strGrabbed);
            	    String str = "word removed: "  + strGrabbed;
                    Toast t = Toast.makeText(AdaptingController.this , str, Toast.LENGTH_LONG );
                     t.show();
                    m_RalveNex.m_IWPCB.Reset();
                    RemoteTextConnector.getInstance().finalizeComposing(strGrabbed);
                }
                try {
					m_RalveNex.m_ICoreGate.FinalizeWP( "delete curr word" );
				} catch (Exception e) {
				   e.printStackTrace();
				}
                m_RalveNex.m_IWPCB.BreakChain();
                
            	
            }

            @Override
            public void deleteThisWord( String strWord ) {
            	DismissWordsRendering( "delete curr word" );
            	if ( strWord != null ) {
                boolean[] rr = m_RalveNex.m_IWPCB.SearchAll( strWord );
            	if ( rr[1] ){
            		new DeleteCurrentWordDialog(  strWord  ).show();
            	  }
            	}
            }
            
            
            @Override
            public void mouseMode( int x) {
				try {
				 if ( m_RalveNex.m_IWPCB.isEditingAWord() ) {
					 String str = m_selectCandidates.getSelectedWord();
					 // A tap strictly inside the middle 30% of the display offers deletion instead
					 // of moving the cursor; with width 400 that is 140 < x < 260.
					 if ( x > m_ScreenManager.getDisplayWidth()*0.35 &&
						  x < m_ScreenManager.getDisplayWidth()*0.65 ) {
					    if ( m_RalveNex.m_IWPCB.canThisWordBeDeleted( str ) ) {
						   m_dlgDeleteWord = new DeleteCurrentWordDialog( str  ).show();
						   return;
					    }
					 }
				 }
				 
				
				 Log.d("cursor.move", "left "+m_replicator);
	  			 // Throws ClassCastException if the view is not a RemoteTextReplicatorView; the
	  			 // catch below only prints it.
	  			 RemoteTextReplicatorView replicator = (RemoteTextReplicatorView) m_replicator.getView(); 
	  			 replicator.moveCharsBasedOnXPos( x );
	  			 PosponedActionExecutor exec = new PosponedActionExecutor( m_IRemoteCursorOn );
	  			 Handler handler = new Handler();
	  			 // The remote cursor action runs 200 ms after the characters are moved.
	  			 handler.postDelayed(exec, 200);
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
     
            class DeleteCurrentWordDialog {
     		String   m_strTiltle="";
     		String   m_strMessage="";
     		String   m_sWord="";
     		AlertDialog m_dialog;
     		
     	            AlertDialog m_dlg;
     	            
     			DeleteCurrentWordDialog( String strWord ) {
     				m_sWord = strWord;
     			    m_strTiltle  = getResources().getString( R.string.confirm_word_delete);
     				m_strMessage = String.format( getResources().getString( R.string.word_delete_template), m_sWord );
     			}
     			
     			
     			DeleteCurrentWordDialog show() {
     				AlertDialog.Builder builder = new AlertDialog.Builder(AdaptingController.this);
     				
     				builder.setTitle(m_strTiltle);
     				builder.setMessage(m_strMessage);
     				builder.setPositiveButton( getResources().getString( R.string.yes ), new PositiveHandler());
     				builder.setNegativeButton( getResources().getString( R.string.no ), new NegativeHandler());

     				m_dlg = builder.create();     
     				
     				// A service has no activity window, so the dialog is attached to the
     				// keyboard's main view token as an attached dialog. FLAG_ALT_FOCUSABLE_IM
     				// keeps it from being treated as a target for this input method.
     				WindowManager.LayoutParams lp = m_dlg.getWindow().getAttributes();     
     				lp.token = UrgentSharedData.sm_ViewCollection.m_MainView.getWindowToken();     
     				lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
     				m_dlg.getWindow().setAttributes(lp);     
     				m_dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );     
     				m_dlg.show();
     				
     				// The dialog closes by itself after 5000 ms if it has not been answered.
     				new Handler().postDelayed(new Dismiss(),5000);
     				// Returns itself so mouseMode can keep the dialog in m_dlgDeleteWord.
     				return this;
     			}
     			
     			public void dismiss() {
     				try {
         				   m_dlg.dismiss();
     				} catch (Exception e ) {
     					
     				}
     			}
     			
     			class PositiveHandler implements  android.content.DialogInterface.OnClickListener {
     				@Override
     				public void onClick(DialogInterface dialog, int which) {
     				   // The dialog is closed before the word is deleted and composing is
     				   // finalized.
     				   m_dlg.dismiss();
                       AdaptingController.InputFieldCallback.this.implementDeleteThisWord(m_sWord);
                       RemoteTextConnector.getInstance().finalizeComposing(null);

     				}
     			}
     			class NegativeHandler implements android.content.DialogInterface.OnClickListener {
     				@Override
     				public void onClick(DialogInterface dialog, int which) {
     				   m_dlg.cancel();
     				};
     			}
     			class Dismiss implements Runnable {
     		    @Override
     		    public void run() {
     		    	m_dlg.dismiss();
     				}
     		}   

     		
     			
     }
     
     
            class RizeWordPriorityCurrentWordDialog {
        		String   m_strTiltle="";
        		String   m_strMessage="";
        		String   m_sWord="";
        		ExtendedWordSearchInfo m_info=null;
        		String m_str=null;
        		AlertDialog m_dialog;
        		
        	           AlertDialog m_dlg;
        	            
        			/**
        			 * info must not be null, because getWord is called on it; riseWord2Top checks
        			 * this before building the dialog.
        			 */
        			RizeWordPriorityCurrentWordDialog(  ExtendedWordSearchInfo info, String str ) {
        			  m_info=info;
        			  m_str = str;
        				m_sWord = m_info.getWord();
        			    m_strTiltle  = getResources().getString( R.string.confirm_word_rizewordpriority);
        				// The message shows the word passed in, not the word from the info.
        				m_strMessage = String.format( getResources().getString( R.string.word_rizewordpriority_template), m_str );
        			}
        		
        			
        			void show() {
        				AlertDialog.Builder builder = new AlertDialog.Builder(AdaptingController.this);
        				
        				builder.setTitle(m_strTiltle);
        				builder.setMessage(m_strMessage);
        				builder.setPositiveButton( getResources().getString( R.string.yes ), new PositiveHandler());
        				builder.setNegativeButton( getResources().getString( R.string.no ), new NegativeHandler());

        				m_dlg = builder.create();     
        				
        				WindowManager.LayoutParams lp = m_dlg.getWindow().getAttributes();     
        				lp.token = UrgentSharedData.sm_ViewCollection.m_MainView.getWindowToken();     
        				lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        				m_dlg.getWindow().setAttributes(lp);     
        				m_dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );     
        				m_dlg.show();
        				
        				new Handler().postDelayed(new Dismiss(),5000);
        			}
        			
        			
                    class PositiveHandler implements  android.content.DialogInterface.OnClickListener {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        				   // Priority is raised first, then the chain is finalized and the prefix
        				   // set with the same word.
        				   if (  m_info != null && m_str != null ) {
        				       m_RalveNex.m_IWPCB.rizeToTopByPriority( m_info  );
                               try {
            					m_RalveNex.m_ICoreGate.FinalizeWordProcessingSetChain(  m_str );
            					m_RalveNex.m_IWPCB.setPrefix( m_str );
                   			} catch (Exception e) {
                   				e.printStackTrace();
                   			}
        				    }
        				}
        			}
        			class NegativeHandler implements android.content.DialogInterface.OnClickListener {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        				   m_dlg.cancel();
        				};
        			}
        			class Dismiss implements Runnable {
        		    @Override
        		    public void run() {
        		    	try {
        		    	m_dlg.dismiss();
        		    	} catch  (Exception e ) {}
        				}
        		}   

        		
        			
        }
     

    };
	class FloatingKeysActionListener implements KeyboardView.OnKeyboardActionListener{

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("FLOATING", "pressed +"+primaryCode);
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeUp() {
		}}
	
	/**
	 * Bar keys follow one protocol: Down schedules a long-press job, and Up does the short action
	 * only if that job has not already run.
	 */
	class TouchActionProcessor implements ITouchActionResult{
		static final int INITIAL_START_TOUT = 600;
		private static final long LONG_PRESS_TOUT = 600L;
		static final int REPEAT_TIME_INTERVAL = 70;
		
		Timer m_repeatTimer = new Timer();
		Timer m_tmrRepeat;
		
	
		/**
		 * Timer tasks run on the timer's own thread; the Handler is created with the task, so the
		 * action runs on the creating thread's looper.
		 */
		class RepeatTimerTask extends TimerTask{

			
			Handler m_Handler = new Handler();
			Runnable m_Implementer ;
			
			RepeatTimerTask(Runnable implementer){
				m_Implementer = implementer;
			}
			@Override
			public void run() {
				
				m_Handler.post( m_Implementer );
				
			}
			 
		}


		public void Backspace() {
		}
		
		class ContinousDot implements Runnable
		{

			@Override
			public void run() {
				AdaptingController.this.pressDot();
				
			}
			
		}
		
		/**
		 * While a word is being edited, the first fast backspace finalizes it instead of erasing;
		 * if finalizing throws, it falls back to erasing a symbol.
		 */
		class fastBackSpaceSync implements Runnable {
			@Override
			public void run() {
                if (m_RalveNex.m_IWPCB.isEditingAWord()) {
                    try {
                        DismissWordsRendering("fastBackSpace");
                        m_RalveNex.m_ICoreGate.FinalizeWP("fastBackSpace");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                tryEraseSymbol();//fast Backspace
            }
		}

		@Override
		public InputConnection getCurrentInputConnection() {
			return AdaptingController.this.getCurrentInputConnection();
		}

		@Override
		public void PreventGrabbing() {
			RemoteTextConnector.getInstance().setDeadInterval();
		}

		public void sendDot()
		{
			AdaptingController.this.pressDot();
		}
		/**
		 * A cancelled Timer cannot be rescheduled, so it is dropped here and DotDown builds a new
		 * one.
		 */
		@Override
		public void stopContinousAction() {
			if (m_repeatTimer !=null) {
				try {
					m_repeatTimer.cancel();
					m_repeatTimer.purge();					
				} catch (Exception ie) {
				}				
			}
			m_repeatTimer = null;			
		}
		@Override
		public void BackspaceUp() {
			if (m_repeatTimer !=null){
					stopContinousAction();					
				
			}			
		}

		 
		@Override
		public void BackspaceDown() {
			stopContinousAction();			
			m_repeatTimer = new Timer();
			m_repeatTimer.schedule(new RepeatTimerTask(new fastBackSpaceSync()), INITIAL_START_TOUT, REPEAT_TIME_INTERVAL);
			DismissColorPickerView();
		}

		 
		/**
		 * A non-null timer means the Dot is still held, so release adds one more dot after any
		 * repeated ones.
		 */
		@Override
		public void DotUp() {
			if (m_repeatTimer !=null)
			{
				stopContinousAction();
				sendDot();
			}			
		}

		
		/**
		 * The first repeat comes 600 ms after press, then every 70 ms; holding for one second
		 * gives repeats at 600, 670, 740, 810, 880 and 950 ms, which is six dots plus the one from
		 * DotUp.
		 */
		@Override
		public void DotDown() {
			stopContinousAction();
			m_repeatTimer = new Timer();
			m_repeatTimer.schedule(new RepeatTimerTask(new ContinousDot()), INITIAL_START_TOUT, REPEAT_TIME_INTERVAL);
			DismissColorPickerView();			
		}

	
		/**
		 * Password fields never get word processing, whatever the connector otherwise reports.
		 */
		@Override
		public boolean isWPNeeded() {
			if (RemoteTextConnector.getInstance().isPasswordField())
				return false;
			return RemoteTextConnector.getInstance().isWordProcessingRelevant();
		}

		@Override
		public void terminateWordWithThisSymbol(Character touchedSymbol) {
			terminateBySymbol(touchedSymbol);			
		}

		/**
		 * The job runs 50 ms later on this thread's looper, after the current touch event has been
		 * handled.
		 */
		@Override
		public void SymbolsBarUp() {
			 Runnable ur = new Runnable() {
			        @Override
			        public void run() {
			        	SymbolsBarUpJob();
			        }
			    };

			    Handler h = new Handler() ;
			    h.postDelayed(ur, 50);
		}	
		
		/**
		 * Toggles between letters and the symbol modes; a split layout is docked at full size for
		 * symbols and goes back to free, at its last size before, for letters.
		 */
		public void SymbolsBarUpJob() {
			if (m_longPressOperation.m_bDone == false) {			
				m_longPressOperation.m_bActive = false;
                UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
                UIState uiState = uiBuilder.getUiState();
                if (uiState.getMode() == UIState.mode.special1 ||
                        uiState.getMode() == UIState.mode.special2 ||
                        uiState.getMode() == UIState.mode.special3 ||
                        uiState.getMode().equals(UIState.mode.emoticons)) {
                    uiState.setMode(UIState.mode.letters);
                    // Letter case is restored from the core's capital state, so a shift set before
                    // the switch is kept.
                    boolean bCaps = m_RalveNex.m_IWPCB.isCapitalCase();
                    if (bCaps) {
                        uiState.setCase(UIState.l_case.upper);
                    } else {
                        uiState.setCase(UIState.l_case.lower);
                    }
                    if (uiState.getSplit().equals(UIState.split.split)) {
                        uiState.setDocking(UIState.docking.free);
                        uiState.setSize(uiBuilder.getLastCustomSize());
                    }
                } else {
                    uiState.setMode(UIState.mode.special1);
                    uiState.setCase(UIState.l_case.none);
                    if (uiState.getSplit().equals(UIState.split.split)) {
                        uiState.setDocking(UIState.docking.docked);
                        uiState.setSize(UIState.size.full);
                    }
                }
                try {
                    uiBuilder.Rebuild();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                m_ScreenManager.refreshMainViews();
			} 
		}
				
		@Override
		public void SymbolsBarDown() {			
			Runnable r = new Runnable() {

				@Override
				public void run() {
					try {
						boolean isShown = m_ScreenManager.isPopupViewShown("keyboard.size.menu");
						if (isShown) {
							m_ScreenManager.hideView("keyboard.size.menu");
							DismissColorPickerView();
							return;
						}
						requestColorPicker();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}};
			createLongPressOperation(r);
			DismissColorPickerView();		
		 
		}

		@Override
		public void ShiftBarUp() {	
			// m_bDone false means the long-press job has not run; clearing m_bActive stops it from
			// running if it is still queued.
			if (m_longPressOperation.m_bDone== false){			
				m_longPressOperation.m_bActive = false;
				pressShift(false);
			}
		}

		@Override
		public void ShiftBarDown() {			
			
			Runnable r = new Runnable() {

				@Override
				public void run() {					
				    UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
                    UIState uiState = uiBuilder.getUiState();
                    if (uiState.getMode().equals(UIState.mode.letters)) {
						pressShift(true);						
					}
					
				}};
			createLongPressOperation(r);
			DismissColorPickerView();					
		}

		@Override
		public void NextSpecialBarUp() {			
			 Runnable ur = new Runnable() {
			        @Override
			        public void run() {
			        	NextSpecialBarUpJob();
			        }
			    };

			    Handler h = new Handler() ;
			    h.postDelayed(ur, 50);
		}
		
		public void  NextSpecialBarUpJob() {
			if (m_longPressOperation.m_bDone== false)
				{
				m_longPressOperation.m_bActive = false;
                UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
                UIState uiState = uiBuilder.getUiState();
                if (uiState.getMode() == UIState.mode.special1) {
                    uiState.setMode(UIState.mode.special2);
                    uiState.setCase(UIState.l_case.none);
                    try {
                        uiBuilder.Rebuild();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    View[] views = uiBuilder.getViews();
                    for (View aView : views) {
                        aView.invalidate();
                    }
                } else if (uiState.getMode() == UIState.mode.special2) {
                    uiState.setMode(UIState.mode.special1);
                    uiState.setCase(UIState.l_case.none);
                    try {
                        uiBuilder.Rebuild();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    View[] views = uiBuilder.getViews();
                    for (View aView : views) {
                        aView.invalidate();
                    }
                }
                m_ScreenManager.refreshMainViews();
            }
		}
		
		@Override
		public void NextSpecialBarDown() {			
			Runnable r = new Runnable() {

				@Override
				public void run() {
					
				}};
			createLongPressOperation(r);
			DismissColorPickerView();					
		
		}

		@Override
		public void BigSmallBarUp() {						
			if (m_longPressOperation.m_bDone== false){
				m_longPressOperation.m_bActive = false;
				toggleSizeOfKeyboard();
			}
		}
		 
		@Override
		public void BigSmallBarDown() {			
			Runnable r = new Runnable() {

				@Override
				public void run() {
					 
					// If a word is being edited, it stops staying in word processing before its
					// rendering is dismissed and the settings are shown.
					try {
						if (m_RalveNex.m_IWPCB.isEditingAWord())
						{
							m_bInputSettings_stayWP = false;
						}
						
						DismissWordsRendering("SizemenuShown");
						showSetingsAndMore(); 
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}};
			createLongPressOperation(r);
			DismissColorPickerView();
						
		}

		@Override
		public void CommaBarUp() {		
			if (m_longPressOperation.m_bDone== false){
				m_longPressOperation.m_bActive = false;
				pressComma();
			}
		}

		@Override
		public void CommaBarDown() {					
		
			Runnable r = new Runnable() {

				@Override
				public void run() {
					startSettingsActivity();
					
				}};
			createLongPressOperation(r);
			DismissColorPickerView();					
			
		}
		

		@Override
		public void DotBarUp() {				
			if (m_longPressOperation.m_bDone== false){
				m_longPressOperation.m_bActive = false;
				pressDot();			
			}
		}

		@Override
		public void DotBarDown() {	
		  
			Runnable r = new Runnable() {

				@Override
				public void run() {
					
					voiceInput();
					
				}};
				
			createLongPressOperation(r);
			DismissColorPickerView();					
			
		}

		@Override
		public void EnterBarUp() {
			if (m_longPressOperation.m_bDone== false){
				m_longPressOperation.m_bActive = false;
				pressEnter();
			}
		}

		@Override
		public void EnterBarDown() {
			createLongPressOperation(new ToTextInputJob());
			DismissColorPickerView();
		}

		/**
		 * m_bActive gates the delayed run and m_bDone records that the long action happened. If
		 * the action throws, m_bDone stays false and the operation becomes inactive.
		 */
		class LongPressOperation implements Runnable{
			boolean m_bActive = true;
			boolean m_bDone=false;
			
			@Override
			public String toString()
			{
				return "longPressOp "+hashCode() + "m_bDone="+m_bDone;
			}
			LongPressOperation(Runnable implementer)
			{
				
				m_implementer = implementer;
			}
			Runnable m_implementer = null;
			@Override
			public void run() {
				 
				try
				{
					if (m_bActive) {						
						 m_implementer.run();
						 m_bDone = true;
						 return;
					}
				}catch(Exception e)
				{
					e.printStackTrace();	 
				}
				m_bActive = false;		
				 

			}
			
		}
		Handler m_longPressExecutor=new  Handler();
		/**
		 * Starts with a null action, so Up handlers can read the flags before any Down; running
		 * this placeholder while active would throw inside run and be caught.
		 */
		LongPressOperation m_longPressOperation = new LongPressOperation(null);
		
		/**
		 * Replaces the current operation; Up handlers only see the most recently created one.
		 */
		void createLongPressOperation(Runnable implementer)
		{	
			m_longPressOperation=new LongPressOperation(implementer);
			// The long-press delay is 600 ms, the same as the repeat start delay.
			m_longPressExecutor.postDelayed(m_longPressOperation, 600);
		}
		 		
		void cancelLongPressOperation()
		{
			try
			{
				m_longPressOperation.m_bActive = false;
			}catch(Exception e)
			{
			}
		}
		/**
		 * Setting m_bDone makes the next Up skip its short action as well as the long one.
		 */
		@Override
		public void cancelAction() {
			stopContinousAction();			
			m_longPressOperation.m_bDone = true;
			m_longPressOperation.m_bActive = false;				 			
		}
		
		
		class CaseSyncRequestAsync implements Runnable
		{
			@Override
			public void run() {
                CoreAdapter core = CoreAdapter.getInstance(null);
                boolean shiftState = core.m_IWPCB.get_Shift("sync_state");
                boolean capsL = core.m_IWPCB.get_Caps();
                // Shift inverts caps lock, so shift pressed while caps lock is on gives lower
                // case.
                boolean capState = shiftState ^ capsL;

                UIStateBuilder b = SKApplication.getInstance().getUIStateBuilder();
                UIState s = b.getUiState();
                // Case is only applied in letters mode; symbol modes keep their own case setting.
                if (s.getMode().equals(UIState.mode.letters)) {

                    UIState.l_case letterCase;
                    if (capState) {
                        letterCase = UIState.l_case.upper;
                    } else {
                        letterCase = UIState.l_case.lower;
                    }
                    s.setCase(letterCase);
                    try {
                        b.Rebuild();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
		}
		
		@Override
		public void handleCaseChangeAsynch(){
			Handler h = new Handler();
			h.postDelayed(new CaseSyncRequestAsync(), 50);			 
		}
			

		/**
		 * The core is reset first, then the remote editor gets an empty word, and only then is the
		 * rendering dismissed.
		 */
		@Override
		public void removeAllProcessing(){
			m_RalveNex.m_ICoreGate.RebirthWP();
			RemoteTextConnector.getInstance().sendingWordToRemoteEditor("", true, "removeAll");
			DismissWordsRendering("removeAll");		
			
		}

		
	}

	
	/**
	 * Runs after a word is selected. Reason 1 asks whether to save the word to the dictionary, and
	 * reason 2 offers to re-render its case.
	 */
	class PostWordSelectedJob implements Runnable{
		static final int ReasonTouch2Save=1;		
		static final int ReasonTouch2Rerender=2;
		String m_monkey = "";
		String m_strWord = "";
		int m_iReason = 1;
		PostWordSelectedJob(String strMonkey, String strWord, int iReason)
		{
			m_monkey = strMonkey;
			m_strWord = strWord;
			// Registers itself as the pending job when built; stop() clears the field again when
			// the dialog closes.
			m_postWordSelecteJob = PostWordSelectedJob.this;
			m_iReason = iReason;
		}

		@Override
		public void run() {			
			
			m_postWordSelecteJob = PostWordSelectedJob.this; 
			
			tryShowSaveDlg();
            // Cancels any runner the factory holds for this job class.
            ICancellableRun r = m_cancellableRunnerFactory.getRunner(PostWordSelectedJob.class);
            if (r != null) {
                r.cancel();
            }
            // Next-word prediction is skipped while an external text transmitter is set.
            if (UrgentSharedData.ShowNextWordP && (m_IExternalTextTransmitter == null)) {
                if (m_iReason == PostWordSelectedJob.ReasonTouch2Save || m_iReason == PostWordSelectedJob.ReasonTouch2Rerender) {
                    DismissWordsRendering("MakeTouchToSave:Reason==ReasonTouch2Save " );
                    return;
                } else {
                    DismissWordsRendering("MakeTouchToSave");
                    // The undo flag stays true while the prediction result is processed and is
                    // cleared only afterwards; if processing throws, it stays true.
                    m_bPredictingNextWordForUndo = true;
                    if (m_iReason != PostWordSelectedJob.ReasonTouch2Rerender) {
                        m_bPredictingNextWord = true;
                        WordProcessingResult wpr = m_RalveNex.m_IWPCB.predictAnyWord();
                        m_RalveNex.ProcessResponse(wpr);
                        m_bPredictingNextWordForUndo = false;
                    }
                }
            }
            // Symbols are shown only when next-word prediction is off.
            if (UrgentSharedData.ShowSymbols && !UrgentSharedData.ShowNextWordP) {
                int startStyle = 1;
                int ro = (int) CDisplay.getInstance().getAverageResolution();
                int rw =  UrgentSharedData.sm_iDisplayWidth;
                // A window height of 1 or less, without a one-line word list, selects start style
                // 2.
                boolean w = Parent.getAttributes().height <= 1;
                final boolean longshortpressSymbol = w && !UrgentSharedData.OneLineWordList;
                if (longshortpressSymbol)
                    startStyle = 2;
                showFullSymbolView(startStyle, 2);
            }
		}
		private void  tryShowSaveDlg() {
			
			// Both reasons open the same add-word view: reason 1 with the default text, reason 2
			// with a case format string and a decision that replaces the word.
			if (m_iReason == ReasonTouch2Save){ 
				createPopupAskSaveWordWill(m_strWord, "Make Touch2sabve");								
			}else 
				if (m_iReason == ReasonTouch2Rerender){
					String strFormat = getResources().getString(R.string.render_case_pattern_format);
					m_ScreenManager.displayAddWordToDictionaryView(m_strWord, new RenderWordDecision(m_strWord), strFormat);
					return;
					
				}

			
		}
		class RenderWordDecision implements IAddWordDecision{

			String m_strWord;
			public RenderWordDecision(String strWord) {
				m_strWord = strWord;
			}
			@Override
			public void ok() {
				m_RalveNex.m_IWPCB.replaceWord(m_strWord);
				stop();
			}
			@Override
			public void cancel() {
				stop();				
			}
			
		}
		/**
		 * Hiding the view and clearing the pending job share one try, so if hiding throws, the job
		 * stays registered.
		 */
		void stop(){
			try {
				m_ScreenManager.hideView("addword.to.dictionary");
				m_postWordSelecteJob = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		class AutoStopTouch2Save implements Runnable{
			@Override
			public void run() {
					stop();				
			}		
		}
		
		
		/**
		 * OK adds the alerted context to the dictionary, not the word string shown in the view.
		 */
		class AddWordDecision implements  IAddWordDecision{
			@Override
			public void ok() {
				m_RalveNex.m_IWPCB.addAlertedContextToDictionary();
				stop();
			}

			@Override
			public void cancel() {
				stop();							
			}
		}
		private void  createPopupAskSaveWordWill(String word, String label) {

			AddWordDecision decision = new AddWordDecision();
			m_ScreenManager.displayAddWordToDictionaryView(word, decision, null);

		}
	}

	class RemovePopup implements Runnable{
		PopupWindow m_pop;

		RemovePopup(PopupWindow wnd) {
			m_pop = wnd;
		}

		@Override
		public void run() {
			m_pop.dismiss();
		}
	}

	class LayoutObserver implements ILayoutChanged{
		@Override
		public void changed(View v, int ix, int iy, int iw, int ih) {
		}
	}

	class CommonFousListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("ime.system", "focus changed");
		}
	}

	class CommonOnTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("ime.system", "decor touch");
			// Returning false leaves the touch unconsumed, so the normal handling still runs.
			return false;
		}
	}

	class SystemUiObserver implements View.OnSystemUiVisibilityChangeListener{
		@Override
		public void onSystemUiVisibilityChange(int visibility) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.ime.system", "ui visibility changed=" + visibility);
		}
	}

    UrgentSharedData.StateDescriptionPersisted m_duplicated = null;

    class RestoreWordProcessingRenderingJob extends PosponedTimerTask
    {

        Object m_CoreState = null;
        Object m_RenderingState = null;

        RestoreWordProcessingRenderingJob(Object oCoreState, Object RenderingState)
        {
            m_CoreState = oCoreState;
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("debug.persistence", "PPPPP@@    SET SAVED STATE " + m_CoreState);
            m_RenderingState = RenderingState;
            m_lEllapseTime = 0;
        }

        @Override
        public void run()
        {
            try
            {
                if (CoreFacade.DEBUG_PRINT.USE_LOG)
                    CLog.d("debug.persistence", "PPPPP@@    RESTORE  SAVED STATE " + m_CoreState);
                // The saved core state is restored through the core gate, and its response is
                // processed like any other result.
                m_RalveNex.ProcessResponse(m_RalveNex.m_ICoreGate.RestoreState(m_CoreState));

                // Set only when the restore and its processing completed without throwing. On an
                // exception, the flag keeps its previous value.
                m_bDone = true;

            }
            catch (Exception e)
            {
            }
        }

    }

    /**
     * Sets the given word into the core, or finalizes word processing when the word is
     * empty or the reset marker.
     */
    class ImportTextRemoteRequest implements Runnable
    {

        String m_sWord;

        ImportTextRemoteRequest(String s)
        {
            // Trimmed once here, so run() sees no surrounding whitespace; a null argument throws
            // at construction.
            m_sWord = s.trim();
        }

        @Override
        public void run()
        {
            WordProcessingResult result = null;
            try
            {
                // A word that is empty after trimming, or equal to this marker ignoring case,
                // finalizes word processing and dismisses rendering instead of being set as a
                // word.
                if ((m_sWord.length() == 0) || (m_sWord.equalsIgnoreCase("0xff00ee11")))
                {
                    m_RalveNex.m_ICoreGate.FinalizeWP("run ImportTextRemoteRequest");
                    DismissWordsRendering("ImportTextRemoteRequest");
                    return;

                }
                result = m_RalveNex.m_IWPCB.SetWord(m_sWord, true);
                m_RalveNex.ProcessResponse(result);
            }
            catch (Exception e)
            {
                if (CoreFacade.DEBUG_PRINT.USE_LOG)
                    CLog.d("debug.exception", "345 Message = " + e.getMessage());
            }
        }
    }

    class CreateScreenSchedule implements Runnable
    {

        int interval = 30;

        /**
         * Starts stopped, so run() is a no-op until start() clears the flag.
         */
        boolean m_bStop = true;
        Handler m_handler = new Handler();

        @Override
        public void run()
        {
            // can be stopped with : m_bStop = true;
            if (m_bStop)
                return;
            // Polling ends once the screen shows. Only the missing-window-token branch reposts, so
            // a createScreen that throws or leaves the screen hidden does not schedule another
            // attempt.
            if (m_ScreenManager.isShowing())
            {
                m_bStop = true;
                return;
            }
            else if (m_root.getWindowToken() == null)
            {
                repeat();
                return;
            }
            try
            {
                createScreen("scheduler");
                if (m_ScreenManager.isShowing())
                {
                    m_bStop = true;
                    return;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        void repeat()
        {
            if (m_bStop)
                return;
            // Reposts itself every interval milliseconds (30 by default) on the looper of the
            // thread that built this object.
            m_handler.postDelayed(this, interval);
        }

        void start()
        {
            m_bStop = false;
            repeat();

        }

        void stop()
        {
            m_bStop = true;
        }
    }

    interface IPosponedJob
    {
        boolean execute();
    }

    class posponedJobs implements Runnable
    {

        LinkedList<IPosponedJob> m_Posponed = new LinkedList<IPosponedJob>();

        @Override
        public void run()
        {
            // An empty queue returns at once.
            if (m_Posponed.size() == 0)
                return;
            Iterator<IPosponedJob> it = m_Posponed.iterator();
            while (it.hasNext())
            {
                IPosponedJob curr = it.next();
                // Jobs returning true are removed through the iterator, which avoids a concurrent
                // modification. Jobs returning false stay queued for the next run.
                if (curr.execute())
                {
                    it.remove();
                }
            }
        }
    }

    class ScreenObserver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            String sAction = intent.getAction();
            if (sAction.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF))
            {
                try
                {
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("debug.precise", "saved state "+ m_duplicated.toString());
                    // The duplicated state is copied into the shared description before word
                    // processing is finalized.
                    UrgentSharedData.sm_StateDescription.loadFrom(m_duplicated);
                    // While a word is being edited, the candidates and the remote text are
                    // discarded. Otherwise the composing text is committed by finishing it.
                    if (m_RalveNex.m_IWPCB.isEditingAWord())
                    {
                        m_selectCandidates.clear();
                        RemoteTextConnector.getInstance().forget();
                    }
                    else
                    {
                        getCurrentInputConnection().finishComposingText();
                    }
                    DismissWordsRendering("SCREEN_OFF");
                    m_RalveNex.m_ICoreGate.FinalizeWP("SCREEN OFF");
                    // Records whether the screen was stably showing. Only then does the matching
                    // SCREEN_ON restore state and reopen the screen.
                    m_bHWScreenOff = m_ScreenManager.isStableShowing();
                }
                catch (Exception e)
                {

                }
                // Outside the try, so the screen is dismissed even when the steps above threw.
                m_ScreenManager.dismiss();
            }
            // SCREEN_ON is ignored unless the previous SCREEN_OFF saw a stably showing screen.
            if (sAction.equalsIgnoreCase(Intent.ACTION_SCREEN_ON) && m_bHWScreenOff)
            {
                // restore saved state
                if (!RemoteTextConnector.getInstance().isFakeEditor())
                {
                    // restore WP
                    Object oldState = SKApplication.getInstance().grabSharedKey("WP_STATE");
                    // Word processing is restored only outside the fake editor and only when a
                    // saved state was stored under the key.
                    if (oldState != null)
                    {
                        WordProcessingResult saveRes = m_RalveNex.m_IWPCB.RestoreFromSaved(oldState);
                        m_RalveNex.ProcessResponse(saveRes);
                    }
                }
                // open if closed
                if (!m_ScreenManager.isShowing())
                {
                    try
                    {
                        createScreen("OBSERVER");

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                // Cleared so that a second SCREEN_ON without an intervening SCREEN_OFF does
                // nothing.
                m_bHWScreenOff = false;
            }
        }
    }

    class InputSessionInterceptor extends InputMethodService.InputMethodSessionImpl
    {

        AbstractInputMethodService.AbstractInputMethodSessionImpl m_Implementer;
        InputMethodSession m_ISpy = null;
        /**
         * renew() clears this flag before every intercepted call. If it is true after the m_ISpy
         * call, down() keeps the call from reaching m_Implementer.
         */
        boolean[] m_arrSessionCaught =
        {false};

        void renew()
        {
            m_arrSessionCaught[0] = false;
        }

        @Override
        public void appPrivateCommand(String action, Bundle data)
        {
            renew();
            try
            {
                m_ISpy.appPrivateCommand(action, data);
            }
            catch (Exception e)
            {
            }
            if (down())
                m_Implementer.appPrivateCommand(action, data);

        }

        /**
         * A call is passed on only when the flag is still clear and an implementer is attached.
         */
        private boolean down()
        {
            return !m_arrSessionCaught[0] && m_Implementer != null;
        };

        @Override
        public void dispatchKeyEvent(int seq, KeyEvent event, InputMethodSession.EventCallback callback)
        {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("debug.key", CoreFacade.DEBUG_PRINT.Format("dispatchKeyEvent->[%d]:[%d]", event.getAction(), event.getKeyCode()));
            renew();
            // m_ISpy always sees the event before m_Implementer. An exception from it propagates
            // here, since only appPrivateCommand catches spy failures.
            m_ISpy.dispatchKeyEvent(seq, event, callback);
            if (down())
            {
                if (CoreFacade.DEBUG_PRINT.USE_LOG)
                    CLog.d("debug.key", "Pass down");

                m_Implementer.dispatchKeyEvent(seq, event, callback);

            }

        }

        @Override
        public void dispatchTrackballEvent(int seq, MotionEvent event, InputMethodSession.EventCallback callback)
        {
            renew();
            m_ISpy.dispatchTrackballEvent(seq, event, callback);

            if (down())
                m_Implementer.dispatchTrackballEvent(seq, event, callback);

        }

        @Override
        public void displayCompletions(CompletionInfo[] completions)
        {
            // Unlike the other overrides, this skips m_ISpy and down(), so m_Implementer must be
            // set before completions arrive.
            m_Implementer.displayCompletions(completions);
        }

        @Override
        public void finishInput()
        {
            renew();
            m_ISpy.finishInput();

            if (down())
                m_Implementer.finishInput();
        }

        @Override
        public void toggleSoftInput(int showFlags, int hideFlags)
        {
            renew();
            m_ISpy.toggleSoftInput(showFlags, hideFlags);
            if (down())
                m_Implementer.toggleSoftInput(showFlags, hideFlags);
        }

        @Override
        public void updateCursor(Rect newCursor)
        {
            renew();
            m_ISpy.updateCursor(newCursor);
            if (down())
                m_Implementer.updateCursor(newCursor);

        }

        @Override
        public void updateExtractedText(int token, ExtractedText text)
        {
            renew();
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("debug.im.intercept", "Interceptor: UpdateExtractedTxt native=" + text.text);
            m_ISpy.updateExtractedText(token, text);
            if (down())
                m_Implementer.updateExtractedText(token, text);
        }

        @Override
        public void updateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd)
        {
            renew();
            m_ISpy.updateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
            if (down())
                m_Implementer.updateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        }

    }

    /**
     * Result of a purchase check: owned SKUs, status list, or the failure that occurred.
     */
    static class purchaseCheckResult
    {
        ArrayList<JSONObject> m_listStatus;
        ArrayList<String> m_skus;
        Exception m_Exception;
        boolean m_bOk = false;
        boolean m_bToBeRenewed = false;

        purchaseCheckResult(ArrayList<JSONObject> listStatus, ArrayList<String> skus)
        {
            m_listStatus = listStatus;
            m_skus = skus;
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("commerce", " result ");
            if (m_skus != null)
            {
                if (CoreFacade.DEBUG_PRINT.USE_LOG)
                    CLog.d("commerce", " totally=" + m_skus.size());
                // Renewal is assumed whenever a SKU list is given, and it is cleared if any SKU
                // equals the product license ignoring case. For example, ["a", license] leaves it
                // false and [] leaves it true. A null list leaves it false.
                m_bToBeRenewed = true;
                for (String s_it : m_skus)
                {
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("commerce", " owned  " + s_it);
                    if (s_it.equalsIgnoreCase(WebGrantsController.THIS_PRODUCT_LICENSE))
                    {
                        if (CoreFacade.DEBUG_PRINT.USE_LOG)
                            CLog.d("commerce", " THIS PRODUCT IS OWNED BY USER");
                        m_bToBeRenewed = false;
                    }
                }
            }
        }

        /**
         * A failed check keeps both lists null and m_bOk false.
         */
        purchaseCheckResult(Exception e)
        {
            m_Exception = e;
        }
    }
    @CallRef(callID = "RemoteText.isTextBehind")
    IDynamicAction m_IIsTextBehind;
    @CallRef(callID = "ConfigMap.isWear")
    IDynamicAction m_IsWare;
    @CallRef(callID = "Calls.ScreenManager.wpUpdate")
    IDynamicAction m_actionWpStateUpdate;
    int wordsViewDispY;

    class InputMethodEnvelop extends InputMethodService.InputMethodImpl {

        int m_iToken = 0xFF;
        InputBinding m_Binding;
        InputConnection m_DefConnection;
        ExtractedText m_DefMonitor;
        InputConnection m_InputConnection;
        long lHashcode = 0;
        long lInputSet = 0;
        StringBuilder m_Composer = new StringBuilder();
        boolean m_bTextDirty = true;
        boolean m_bUpdatingMonitor = false;

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * The wear query and the text-behind query each have their own try, so a failure in either
         * leaves its default (b false, flags as passed) and showing continues.
         */
        @Override
        public void showSoftInput(int flags, ResultReceiver resultReceiver) {


            boolean b = false;
            try {
                b = (Boolean) m_IsWare.exec();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            Log.d("ShowSoftInput", " flag=" + flags + " isWear " + b);

            try {
                // A null result unboxes into a NullPointerException, which the catch below
                // absorbs, leaving flags unchanged.
                Boolean bShow = (Boolean) m_IIsTextBehind.call();

                if (bShow) {
                    // This sets flags to exactly 1, dropping any other bits the caller passed, so
                    // the bit test below passes.
                    flags = 1;  // on wear devices this is how to force it

                    Log.d("ShowSoftInput", " explicit for wear " + flags);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // super runs before init and before the flag test, so the framework sees every show
            // request even when this method returns early.
            super.showSoftInput(flags, resultReceiver);

            if (sm_bInit == false)
                InitControllerInstance(">softInput");

            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("debug.im",
                        CoreFacade.DEBUG_PRINT.Format(" @@@@@@@@@@@@@@@@@@ShowSoftInput %d @@@@@@@@@@@@@",
                                flags));
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("debug.im.show",
                        CoreFacade.DEBUG_PRINT.Format(" @@@@@@@@@@@@@@@@@@ShowSoftInput %d @@@@@@@@@@@@@",
                                flags));

            long l = System.currentTimeMillis();

            // bit 1 is the implicit-show flag
            if ((flags & 1) == 0) {
                // With bit 1 clear, only a toast is shown; screen creation and the waiting screen
                // are skipped.
                DebugToast.doShort(String.format("ShowSoftInput(%d) -CLOSE??", flags));
                return;
            }

            // This runs only when init did not complete and no language is set yet; the user goes
            // to installation instead of a keyboard.
            if (sm_bInit == false && UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage == null) {
                redirectToInstallationActivity();
                return;
            }

            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d(
                        "debug.im.timing",
                        CoreFacade.DEBUG_PRINT.Format(
                                "TIMING ======  ELLAPSED AFTER INIT CONTROLLER %d",
                                System.currentTimeMillis() - l));
            l = System.currentTimeMillis();

            // The main view counts as usable only once attached to a window, meaning it has a
            // non-null window token.
            Boolean bMainViewOK = UrgentSharedData.CViewCollection.m_MainView != null
                    && UrgentSharedData.CViewCollection.m_MainView.getWindowToken() != null;
            boolean b1 = (flags & 1) != 0;

            if (flags != 0 && !m_ScreenManager.isShowing() && bMainViewOK) {
            }

            if (m_bAPIPause) {
            }

            // No screen is created while the hardware screen is off. A failing tryCreateScreen is
            // printed and does not stop the waiting check below.
            if (!m_bHWScreenOff) {
                try {
                    tryCreateScreen("ShowSoftInput");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When the core is not ready but the view is attached, the waiting state is shown
            // rather than an empty keyboard.
            if (!m_ICoreLoader.isReady() && bMainViewOK) {
                if (LOG_SEQUENCE)
                    Log.d("sequence", "show soft input not initialized");

                m_ScreenManager.bePatient();
            }

        }

        @Override
        public void attachToken(IBinder token) {

            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("override", " in attachToken");
            // The token is stored in shared state before super.attachToken is called.
            UrgentSharedData.sm_StateDescription.m_EditConnection.m_IBinder = token;
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("debug.im.show",
                        CoreFacade.DEBUG_PRINT.Format(" @@@@@@@@@@@@@@@@@@Token Attached=%s@@@@@@@@@@@@@",
                                String.valueOf(token)));

            super.attachToken(token);
        }

        ExtractedText getTextMonitor() {
            return m_observerText.getTextMonitor();
        }

        /**
         * Records how many characters were sent and restarts the per-character count at zero.
         */
        void charactersSent(int iNumber) {
            m_observerText.m_iCharactersSent = iNumber;
            m_observerText.m_iCharCount = 0;
        }

        public void newSelection(int iNewSelStart, int iNewSelEnd, int iCandidatesStart,
                                 int iCandidatesEnd) {
            RemoteTextConnector.getInstance().requestSelectChanged(iNewSelStart, iNewSelEnd,
                    iCandidatesStart, iCandidatesEnd);
        }

        @Override
        public void unbindInput() {

            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("override", " in unbindInput");
            m_DefConnection = m_InputConnection = null;
            m_Binding = null;
            wordsViewDispY = 0;
            // This is display height minus base view Y, e.g. 1920 - 1200 = 720.
            wordsViewDispY = UrgentSharedData.sm_iDisplayHeight - UrgentSharedData.sm_iBaseVewY;
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("debug.words", CoreFacade.DEBUG_PRINT.Format("unbindInput, b->[%d]",
                        UrgentSharedData.sm_iBaseVewY));
        }

        @Override
        public void bindInput(InputBinding binding) {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("override", " in bindInput");
            m_Binding = binding;

            // Both the default and the current connection start as the binding's connection;
            // startInput and restartInput later replace only m_InputConnection.
            m_DefConnection = m_InputConnection = m_Binding.getConnection();
            lHashcode = m_InputConnection.hashCode();
            lInputSet = System.currentTimeMillis();

            try {
                if (CoreFacade.DEBUG_PRINT.USE_LOG)
                    CLog.d("debug.load", "<<<<<<<<<BIND INPUT->InitControllerInstance()="
                            + binding);

                // This is called inside the try, so any exception is only logged and
                // super.bindInput still runs.
                isInputViewShown();
            } catch (Exception e) {
                if (CoreFacade.DEBUG_PRINT.USE_LOG)
                    CLog.d("debug.exception", "331 Message = " + e.getMessage());
            }
            super.bindInput(binding);
        }

        void UpdateTextMonitor(ExtractedText txt, int iToken) {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("MONITOR", " Update text monitor");
            try {
                // The updating flag is true only during this update; finally clears it even if
                // RefreshMonitor or the update throws.
                m_bUpdatingMonitor = true;
                if (m_observerText.getTextMonitor() == null)
                    RefreshMonitor();
                try {
                    m_IRemoteTextConnection.updateText(txt, iToken);
                } catch (Exception e) {
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("debug.exception", "335 Message = " + e.getMessage());
                }

            } finally {
                m_bUpdatingMonitor = false;
            }
        }

        /**
         * Only a fake editor with no external transmitter dismisses the screen and clears the
         * words view.
         */
        void RemoveGlassWhenBadEditior() {
            if (RemoteTextConnector.getInstance().isFakeEditor()
                    && m_IExternalTextTransmitter == null) {
                m_ScreenManager.dismiss();
                m_WordsRenderer.clear();
            }
        }

        /**
         * The outer try/finally makes super.startInput run on every path, including the early
         * return when init fails.
         */
        @Override
        public void startInput(InputConnection ic, EditorInfo editorInfo) {

            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("debug.im.show", "********START INPUT**********: InputConnection =" + ic);

            if (!m_ICoreLoader.isInitialized()) {
                if (LOG_SEQUENCE)
                    Log.d("sequence", "ScreenManager.bePatient");
                m_ScreenManager.bePatient();
            }

            // Cyclers are dismissed and the connection replaced before any editing state is
            // cleared.
            dismissCyclers();
            m_InputConnection = ic;

            try {
                try {
                    // With stayWP set, the interrupted session is kept: editing is not cleared and
                    // the editor is connected directly instead of through WrapChangeEditInfo.
                    if (m_bInputSettings_stayWP == false) {
                        ClearEditing();
                    }

                    if (m_saveRestoreUI != null) {
                        m_saveRestoreUI.restart();
                    }

                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("debug.im.show", "********START INPUT PREEDIT**********");

                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("debug.editor", " AS IS CLASS" + (editorInfo.inputType & 0xF));
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("debug.editor", " AS IS VARIATION" + (editorInfo.inputType & 0XFF0));
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("debug.editor", " AS IS FLAGS"
                                + (editorInfo.inputType & 0XFFF000));


                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("debug.im.show",
                                "********START INPUT AFTER this.m_EditFeedBack.onSet(m_InputConnection);**********");

                    if (m_bInputSettings_stayWP == false)
                        WrapChangeEditInfo(editorInfo, ic);
                    else {   //Restoring things from interrupted session
                        m_IRemoteTextConnection.connectToRemoteEditor(ic, editorInfo);
                    }

                    // For a real editor the controller is initialized and the chain broken. If
                    // init still fails, the remote GUI check below is skipped, but super still
                    // runs from the finally.
                    if (!RemoteTextConnector.getInstance().isFakeEditor() == true) {
                        if (CoreFacade.DEBUG_PRINT.USE_LOG)
                            CLog.d("debug.im.show", "********START INPUT=>InitController******");
                        InitControllerInstance("StartInput");

                        if (m_RalveNex.IsInitialized())
                            m_RalveNex.m_IWPCB.BreakChain();

                        if (sm_bInit == false)
                            return;

                    } else {
                        //PROBLEM GLASS SCREEN BECAME ON!
                        RemoveGlassWhenBadEditior();
                    }
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("debug.im.show", "********START INPUT=> UpdateToRemote Editor****");
                } catch (Exception e) {
                    try {
                        if (CoreFacade.DEBUG_PRINT.USE_LOG)
                            CLog.d("debug.exception", "336 Message = " + e.getMessage());
                        if (CoreFacade.DEBUG_PRINT.USE_LOG)
                            CLog.d("EXCEPTION", "********startInput" + e.getMessage());
                    } catch (Exception e1) {
                        ExceptionTracer.dumpExceptionReport(e1);
                        return;
                    }
                }

                try {
                    if (UrgentSharedData.sm_StateDescription.m_EditConnection.m_bRemoteGUI) {
                        if (CoreFacade.DEBUG_PRINT.USE_LOG)
                            CLog.d("debug.im.intercept", "********setICBasedRemoteInterface**********");
                    } else {
                        if (CoreFacade.DEBUG_PRINT.USE_LOG)
                            CLog.d("debug.im.intercept", "********Remove **********");
                        // Without a remote GUI both emitters are dropped, so a later fake editor
                        // makes RemoveGlassWhenBadEditior dismiss the screen.
                        m_IMotionEmitter = null;
                        m_IExternalTextTransmitter = null;
                    }
                } catch (Exception e) {
                    ExceptionTracer.dumpExceptionReport(e);
                }

            } finally {
                super.startInput(ic, editorInfo);
                if (CoreFacade.DEBUG_PRINT.USE_LOG)
                    CLog.d("debug.im.show", "********START INPUT**********");
            }
        }

        /**
         * The order is to connect the editor, pick the numpad or symbols layout from it, then end
         * any word in progress. An exception is printed and skips the remaining steps.
         */
        private void WrapChangeEditInfo(EditorInfo editorInfo, InputConnection ic) {
            boolean bNum;

            // Both return values are discarded.
            UrgentSharedData.sm_StateDescription.getPrecise();
            UrgentSharedData.sm_StateDescription.IsSpecialSymbolsMode();

            try {
                if (CoreFacade.DEBUG_PRINT.USE_LOG)
                    CLog.d("debug.ime.editor", "PRE SET");

                m_IRemoteTextConnection.connectToRemoteEditor(ic, editorInfo);

                bNum = RemoteTextConnector.getInstance().isNumeric();

                if (bNum) {
                    screenManagement_2NumpadChars(1);
                } else
                    screenManagement_2Symbols();
                if (m_RalveNex.IsInitialized()) {
                    // Finalizing with reason "new Edit" and breaking the chain keeps a word from
                    // carrying into the new field.
                    m_RalveNex.m_ICoreGate.FinalizeWP("new Edit");
                    m_RalveNex.m_IWPCB.BreakChain();
                }


            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        /**
         * Connect and init always run. Session state is cleared only when the restart does not
         * follow an orientation change, so rotating keeps the word in progress.
         */
        @Override
        public void restartInput(InputConnection ic, EditorInfo att) {
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
                CLog.d("debug.im", " in restartInput");
            m_InputConnection = ic;

            m_IRemoteTextConnection.connectToRemoteEditor(ic, att);

            dismissCyclers();
            InitControllerInstance("restart");

            if (!RemoteTextConnector.getInstance().afterOrientationChanged()) {
                try {
                    // A real restart also drops stayWP, so the next startInput clears editing
                    // again.
                    m_bInputSettings_stayWP = false;
                    ClearEditing();
                    if (m_saveRestoreUI != null) {
                        m_saveRestoreUI.restart();
                    }
                } catch (Exception e) {
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("debug.exception", "340 Message = " + e.getMessage());
                }

                try {
                    if (m_RalveNex.IsInitialized())
                        m_RalveNex.m_IWPCB.BreakChain();

                    // Exceptions from the layout and editor switch are ignored so
                    // super.restartInput still runs.
                    WrapChangeEditInfo(att, ic);
                } catch (Exception ignored) {
                }
            }
            try {
                // Exceptions from super are only logged.
                super.restartInput(ic, att);
            } catch (Exception e) {
                if (CoreFacade.DEBUG_PRINT.USE_LOG)
                    CLog.d("debug.exception", "341 Message = " + e.getMessage());
                if (CoreFacade.DEBUG_PRINT.USE_LOG)
                    CLog.d("EXCEPTION", "********RESTArt" + e.getMessage());
            }
        }

        /**
         * Acts only when the core is ready, the wrapper exists and a word is being edited.
         * Terminate, clear candidates, then save state under "WP_STATE".
         */
        private void ClearEditing() {
            if (m_ICoreLoader.isReady() && m_RalveNex != null
                    && m_RalveNex.m_IWPCB.isEditingAWord()) {
                try {
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("Finaliz", " from clearEdit");
                    terminateWPSession(false, true);

                    m_selectCandidates.clear();
                    SKApplication.getInstance().SetSharedValue("WP_STATE",
                            m_RalveNex.m_IWPCB.saveRecentState());

                } catch (Exception e) {
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("debug.exception", "342 Message = " + e.getMessage());
                    if (CoreFacade.DEBUG_PRINT.USE_LOG)
                        CLog.d("debug.load",
                                "Exception: ClearEditing->[" + e.getLocalizedMessage() + "]");
                }
                // Reset and invalidate run even when the steps above throw.
                ResetCorrectionMode();
                m_RalveNex.m_IWPCB.Reset();
                UrgentSharedData.sm_ViewCollection.setInvalidate();
            }
        }


        public void RefreshMonitor() {

        }
    }

    /**
     * Word processing events handler implementation
     */
    class WPEventHandler implements CoreFacade.IWPEvents {
        /**
         * Set by wordProcessingOn, so wordProcessingOff clears the words view only once per on.
         */
        boolean m_b = false;

        @Override
        public CoreFacade.WORD_ROLE[] Advise(int iOperationCode) {
            // Returning null offers no word roles for any operation code.
            return null;
        }

        @Override
        public void PendingOperationResult(WordProcessingResult response) {
            try {
                m_RalveNex.ProcessResponse(response);
            } catch (Exception e) {
                if (CoreFacade.DEBUG_PRINT.USE_LOG)
                    CLog.d("debug.exception", "320 Message = " + e.getMessage());
            }
        }


        @Override
        public void wordEmptyOnBackspace(boolean b) {
            // After backspace empties a word, the next word is predicted only when ShowNextWordP
            // is set.
            if (UrgentSharedData.ShowNextWordP)
                m_RalveNex.ProcessResponse(m_RalveNex.m_IWPCB.predictAnyWord());
        }

        @Override
        public void letterCaseChanged(boolean b) {
            try {
                synchronizeShift(b);
            } catch (Exception e) {
                e.printStackTrace();
            }//May Cause Exception

        }

        @Override
        public void wordProcessingOn() {
            try {
                // m_b is set only if the update call does not throw.
                m_actionWpStateUpdate.exec();
                m_b = true;
            } catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper) {
                callExceptionWrapper.printStackTrace();
            }
        }

        @Override
        public void wordProcessingOff() {
            try {
                if (m_b) {
                    m_WordsRenderer.clear();
                    m_b = false;
                }
                // The state update runs on every off, whether or not the view was cleared.
                m_actionWpStateUpdate.exec();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

	boolean  isLongPress;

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

	/**
	 * A size option of the size menu: switches the keyboard to the state named by the option's
	 * id, rebuilds it and closes the menu, as splitKeyboard does.
	 */
	class SizesMenuListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			handleSateSwitchByIdentifier(m_uiStateBuilder.getUiState(), v.getId());
			try {
				m_uiStateBuilder.Rebuild();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				m_ScreenManager.hideView("keyboard.size.menu");
			} catch (Exception e) {
				e.printStackTrace();
			}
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
	
	/**
	 * Parallel to SIZES: entry i here maps to SIZES[i], so both arrays must keep the same order
	 * and length.
	 */
	static final int []SIZE_CONTROLS = {
		R.id.default_size_full,	
		R.id.default_size_medium,
		R.id.default_size_small,
		R.id.default_size_mini
	};		
	static final UIState.size[] SIZES = {
		UIState.size.full,
		UIState.size.medium,
		UIState.size.small,
		UIState.size.mini
	};
	private String put;
	class SizeControl2Size
	{
		HashMap<Integer,UIState.size> m_map = new HashMap<Integer, UIState.size>();  
		SizeControl2Size()
		{
			for(int iC = 0, len = SIZE_CONTROLS.length ; iC < len ; iC++)
			{
				m_map.put(SIZE_CONTROLS[iC], SIZES[iC]);
			}
		}
	}	
	class EventSink implements IGPNotification
	{
		boolean m_bLoadCore = false;
		boolean m_bHandled = false;
		@Override
		public void Trig(String sCaller, View v, Object []args) 
		{
			// Without init or a current language, every trigger is sent to installation instead.
			if ( sm_bInit || UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage != null )
			{
				if ( v == UrgentSharedData.sm_ViewCollection.m_MainView )
				{
					try {
						if ( CoreFacade.DEBUG_PRINT.USE_LOG )
							CLog.d("debug.im.show","^^^^^^^^^^^TRIGGER :"+sCaller);
						DebugToast.doLong("Trigger for Glass "+v.toString());
						// Both flags are cleared after one creation, so later triggers do nothing
						// until a flag is set again.
						if ( m_bActThisOnDraw || m_bInitialDsiplay ) {
							tryCreateScreen("trig");
							m_bInitialDsiplay = false;
							m_bActThisOnDraw = false;
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else
			{
				redirectToInstallationActivity();
			}
		}
	}
	
	
	class CloseHelpScheduler
	{
		PopupWindow m_Window;
		int m_iFrameID = -1;
	}
	
	
	class AutoMoveWatchDog implements IScheduledMotionJob
	{
		long m_lTime = System.currentTimeMillis();
		
		
		MotionControlBase.MotionVector m_Vector = null;
		IScheduledMotionJobImplementation m_ICurrentImplementation = null;
		final int []LEGAL_SECTORS = {1, 3, 5, 7};
		
		final int LEGAL_SECTORS_LEN = LEGAL_SECTORS.length;
		class DefaultImplementer implements IScheduledMotionJobImplementation
		{
			int iCount = 0;
			int m_iCount = 0;
			boolean m_bMotionStart = false;
			int m_iStart = 0;
			boolean m_bOnceOnRelease = false;
			long m_lTime = System.currentTimeMillis();
			double m_dLastMotionRange = 0;
			@Override
			public void run() 
			{
				if ( m_Vector != null )
				{
					// Ticks with no updates count as frozen. On the third such tick the range is
					// stored as the baseline that Move compares against. Any Move resets the
					// count.
					if ( m_Vector.m_iUpdates == 0 ) m_Vector.m_iFreezenTicks++;
					iCount++;
					if ( m_Vector.m_iFreezenTicks == 3 )
					{
						m_dLastMotionRange = m_Vector.get_MotionRange();
					}
				}
			}

			@Override
			public boolean Press(MotionControlBase.MotionVector v) 
			{
				return true;
			}

			@Override
			public boolean Release(MotionControlBase.MotionVector v) 
			{
				Reset();
				return false;
			}

			@Override
			public boolean Move(MotionControlBase.MotionVector v) 
			{
				m_Vector.m_iFreezenTicks = 0;
				if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.clipboard",
						CoreFacade.DEBUG_PRINT.Format("Move Event rad=%d",(int)m_Vector.get_MotionRange())
						);
				if ( m_Vector == null ) return true;
				// The threshold is 100 times the average resolution. A shorter range only sets
				// m_bOnceOnRelease. A longer one acts at most once per 50 ms, and only if the
				// range grew by more than the threshold since the frozen baseline.
				if ( m_Vector.get_MotionRange() < CDisplay.getInstance().getAverageResolution() * 100 )
				{
					m_bOnceOnRelease = true;
				}
				else
				{
					if ( System.currentTimeMillis() - m_lTime > 50 )
					{
						if ( m_Vector.get_MotionRange() - m_dLastMotionRange > CDisplay.getInstance().getAverageResolution() * 100 )
						{
							m_Vector.getCurrentSector();
							ForgetRemainingAndAlerts();
							m_lTime = System.currentTimeMillis();
						}
					}
				}
				return true;
			}
		}
		
		
		int SendMoveEvents()
		{
			int iTimes = 0;
			if ( m_Vector != null )
			{
				iTimes = 1;
				// Returns how many move events were sent: 0 with no vector, 1 normally, 2 once the
				// range passes 200 times the average resolution, and 10 in sectors 5 or 1. For
				// example, with a resolution of 2, a range of 401 sends 2 events.
				if ( m_Vector.get_MotionRange() > 200 * CDisplay.getInstance().getAverageResolution() )
				{
					iTimes = 2;
					int iSector = m_Vector.getCurrentSector();
					if ( iSector == 5 ||
							iSector == 1
							) iTimes = 10;
					m_lTime = System.currentTimeMillis();
				}
				SendEvent(iTimes);
			}
			return iTimes;
		}

		protected boolean isRelevantAction(MotionControlBase.MotionVector v)
		{
			// Counts only move actions (0), and only while no word is being edited.
			return v.getActionResume() == 0 && !m_RalveNex.m_IWPCB.isEditingAWord();
		}

		@Override
		public boolean Set(MotionControlBase.MotionVector v) 
		{
			boolean bReturned = false;
			if (isRelevantAction(v)) {
				// Only the first accepted vector is kept. Later calls while active still return
				// true but leave the current vector and implementation as they are.
				if (isLegalSector()) {
					bReturned = true;
					if (m_Vector == null) {
						m_Vector = v;
						m_ICurrentImplementation = new DefaultImplementer();
					}
				}
			}
			return bReturned;
		}

		@Override
		public void run() 
		{
			if ( isActive() )
			{
				try
				{
					m_ICurrentImplementation.run();
				}
				catch(Exception e)
				{
					if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.exception","301 Message = "+e.getMessage());
				}
			}
		}

		@Override
		public boolean isActive() 
		{
			return m_Vector != null && m_ICurrentImplementation != null;
		}

		@Override
		public IScheduledMotionJob getDelegate() 
		{
			return null;
		}
		
		boolean isLegalSector()
		{
			int iSector = m_RalveNex.m_IMotionProcessor.sector();
			return iSector != 0;
		}

		private void Reset()
		{
			m_Vector = null;
			m_ICurrentImplementation = null;
		}

		@Override
		public boolean Motion()
		{
			boolean bReturned = false;
			if ( m_Vector != null )
			{
				if ( isLegalSector() )
				{
					try
					{
						// action resume: -1 press, 0 move, 1 release
						switch (m_Vector.getActionResume())
						{
							case -1: bReturned = m_ICurrentImplementation.Press(m_Vector); break;
							case 0: bReturned = m_ICurrentImplementation.Move(m_Vector); break;
							case 1	: bReturned = m_ICurrentImplementation.Release(m_Vector); break;
						}
					}
					catch(Exception e)
					{
						if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.exception","302 Message = "+e.getMessage());
						Reset();
					}
				}
				else
				{
					Reset();
					bReturned = false;
				}
			}
			else
			{
				Reset();
			}
			return bReturned;
		}
	}
		int iCount;
	
	class PostInitView implements Runnable
	{
		View mV;
		PostInitView(View v)
		{
			mV = v;
		}
		@Override
		public void run() 
		{
		}
	}
	
	class FalseToggle implements Runnable
	{
		int mCount = 1;
		Handler m_Handler = new Handler();
		@Override
		public void run() {
			m_ScreenManager.ToggleShowKeyboard();
			// Toggles right away, then once more after 200 ms. Clearing mCount stops the second
			// run from posting again, so this instance only toggles once if it is reused later.
			if ( mCount == 1 )
			{
				mCount = 0;
				m_Handler.postDelayed(this,200);
			}
		}
	}
	
	class ScreenSizeControl
	{
		boolean bGrid = false;
		int iDspH = UrgentSharedData.sm_iDisplayHeight;
		int iDspW = UrgentSharedData.sm_iDisplayWidth;
		
		boolean compare_reniew()
		{
			// True when the display size has not changed since the last call. The first call
			// compares against the size at construction. The current size is stored either way.
			boolean bReturned = iDspH == UrgentSharedData.sm_iDisplayHeight && iDspW == UrgentSharedData.sm_iDisplayWidth;
			iDspH = UrgentSharedData.sm_iDisplayHeight;
			iDspW = UrgentSharedData.sm_iDisplayWidth;
			return bReturned;
		}
	}
	
	

		
		interface IPrintngDecoration
		{
			public boolean Print(String s,InputConnection ic, boolean bsTwice);
		}
		
		interface IPrintDecorationSetting
		{
			public void set(char [] chars);
		}
		
		class DeleteAfterComplete implements IPrintngDecoration,IPrintDecorationSetting
		{
			char alerted [] = {'.',',','!','?','}',')',']',':'};
		
			public void set(char []chars)
			{
				// Replaces the list by reference; later changes to the passed array affect
				// matching.
				alerted = chars;
			}
		
			boolean alertedCase(String s)
			{
				boolean bC1 = false; 
				char c = s.charAt(0);
				bC1 = Character.isLetter(c) || Character.isDigit(c);
				boolean bC2 = 
						bC1 && s != null && s.length() == 2 && !bC1 && s.charAt(1) == ' ';
				return bC2;
			}
		
			@Override
			public boolean Print(String s,InputConnection ic, boolean bsTwice)
			{
				boolean bReturned = false;
				// s must be non-empty. The delete fires only when the first character is an
				// alerted one and is either alone or followed by a space. It sends one DEL, or two
				// when bsTwice is set.
				char c = s.charAt(0);
				for(int iC = 0, len = alerted.length ;iC < len ; iC++)
				{
					if ( alerted[iC] == c )
					{
						if ( s.length() <= 1 || s.charAt(1) == ' ' )
						{
							bReturned = true;
							if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.buffer",CoreFacade.DEBUG_PRINT.Format("Print->[%s]",s));
							KeyEvent ke = new KeyEvent(KeyEvent.ACTION_MULTIPLE,KeyEvent.KEYCODE_DEL);
							ic.sendKeyEvent(ke);
							if ( bsTwice ) ic.sendKeyEvent(ke);
							try
							{
								// Blocks the calling thread for 50 ms after the delete.
								Thread.sleep(50);
							}
							catch(InterruptedException i)
							{
								if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.buffer",CoreFacade.DEBUG_PRINT.Format("{Ex}Print->[%s]",i.getMessage()));
							}
							break;
						}
					}
				}
				return bReturned;
			}
		}

		class RestoreAndAdaptingJobs implements Runnable
		{
			@Override
			public void run()
			{
				TryRestoreWordRendering();
				TryRestoreAddWordDld();
			}
			
		}
		
		class RunCreatingWordsLayout implements Runnable
		{
			ViewGroup m_layout = null; 
			RunCreatingWordsLayout(ViewGroup viewGroup )
			{
				m_layout = viewGroup;
			}
			
			public void run() 
			{			
				HorizontalScrollView m_scrollView = (HorizontalScrollView)m_layout.findViewById(R.id.words_view_scroll_view);  
				m_scrollView.setScrollBarStyle(HorizontalScrollView.SCROLLBARS_INSIDE_OVERLAY);
				m_scrollView.setHorizontalScrollBarEnabled(false);
				m_scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}
		
		
		class SetLayerScheduler implements Runnable
		{
			int iLayer = 0;
			boolean m_bState = false;
			SetLayerScheduler(int iLayer,boolean m_bState)
			{
				this.iLayer = iLayer;
				this.m_bState = m_bState;
			}
			
			
			@Override
			public void run() 
			{
				// The temporary layer flag is cleared before the layer changes.
				UrgentSharedData.sm_StateDescription.setTempLalyerChange(false);
				WrapChangeLayer(iLayer,0,"SetLayerScheduler");
				UrgentSharedData.sm_ViewCollection.setInvalidate();
			}
			
		}
		
		class SetLettersLayerScheculer implements Runnable
		{
			int m_iToRestore;
			SetLettersLayerScheculer(int iRestore)
			{
				m_iToRestore = iRestore;
			}
			@Override
			public void run() 
			{
				UrgentSharedData.sm_StateDescription.m_iLettersLayer = m_iToRestore;
				if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.trace",CoreFacade.DEBUG_PRINT.Format("SetLettersLayerScheduler RestoreLetters layer->[%d]",UrgentSharedData.sm_StateDescription.m_iLettersLayer));
				try
				{
					// An exception here is only logged. The letters layer stays restored, and
					// views are still invalidated.
					UrgentSharedData.INTERFACES.m_IWPCB.setPreciseForRole(2,false);
				}
				catch(Exception e)
				{
					if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.exception","180 Message = "+e.getMessage());
					if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.trace",CoreFacade.DEBUG_PRINT.Format("Exception 1 in SetLettersLayerScheduler"));
				}
				UrgentSharedData.sm_ViewCollection.setInvalidate();
			}
		}
		
		class ColorPickerRunner implements Runnable
		{
			Handler m_handler = new Handler();

			@Override
			public void run() {
				implementColorPickerRequest();
			}
			
			void trig()
			{
				// Runs 50 ms later on the thread whose looper this handler was created with.
				m_handler.postDelayed(this,50);
			}
		}
		
		class PutSymbolScheduler implements Runnable
		{
			String symbol;
			PutSymbolScheduler(String sym)
			{
				symbol = sym;
			}
			
			@Override
			public void run() 
			{
				// An empty symbol is ignored; only the first character is inserted.
				if ( symbol.length() != 0 )
				{
					m_RalveNex.ProcessResponse(UrgentSharedData.INTERFACES.m_IWPCB.insertSpecialchar(symbol.charAt(0)));
				}
			}
			
		}
		
		class WordViewWatchDog implements Runnable
		{
			boolean state = false;
			long startTime = System.currentTimeMillis();
			final long delay = 200;
			MotionControlBase.MotionVector observer = null;
			
			
			WordViewWatchDog()
			{
			}

			@Override
			public void run() 
			{
				// The state becomes true only if the observed vector stays in its own sector 0 for
				// more than 200 ms. Leaving sector 0 earlier stops watching without setting it.
				if ( observer != null )
				{
					if ( observer.getOwnSector() == 0 )
					{
						if ( System.currentTimeMillis() - startTime > delay )
						{
							state = true;
							observer = null;
						}
					}
					else
					{
						observer = null;
					}
				}
			}
			
			void Set(MotionControlBase.MotionVector v)
			{
				observer = v;
				startTime = System.currentTimeMillis();
				state = false;
			}
			/**
			 * Returns the state at the time of the call and clears it, so each detection is
			 * reported once.
			 */
			boolean Reset()
			{
				observer = null;
				boolean old = state;
				state = false;
				return old;
			}
			
		}
	@CallRef(callID = "ConfigMap.WP.hiddenSpaceKeys")
	IDynamicAction m_getHddenSpaceKeys;
	
	class ConnectCallbacks implements IHasResult{  
		

		@Override
		public void run() {
			if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.load", "!!!!    ConnectCallbacks.Run()()");
			if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.connect", "!!!!    ConnectCallbacks.Run() over");
			// The flag is cleared before the check runs, so the precise-layout check happens at
			// most once per load that sets it.
			if (UrgentSharedData.sm_StateDescription.m_bCheckForPreciseOnLoad){
				UrgentSharedData.sm_StateDescription.m_bCheckForPreciseOnLoad = false;
				CheckForPreciseLayout("Connectcallbacks",true);
			}

			UrgentSharedData.INTERFACES.m_IWPCB.SetSevereField(RemoteTextConnector.getInstance().isPasswordField());
			CoreAdapter.getInstance(null);
			m_RalveNex.m_IWPCB.setExternalCharsEncoder(m_uiStateBuilder.getKeysOfCharacters());
			m_RalveNex.m_IWPCB.setEventSink(new WPEventHandler());
			m_RalveNex.setViewControllerCallback( AdaptingController.this);
			m_RalveNex.m_ICoreGate.CreateMotionControl(MotionControl.class);
			m_RalveNex.m_ICoreGate.setAsyncRequestSynchronizer(new HandleAsynchronousRequestFromCore());
			setSearchAutoCompare();
			int iFreq;
			String currentLanguage = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_sID;
			iFreq = AdaptingController.getConfigInteger("upperRegularFreq", currentLanguage);
			// A configured frequency of 0 is passed to the core as -1 instead of 0.
			if (iFreq == 0)
				iFreq = -1;
			m_RalveNex.m_IWPCB.setMinFrequency4AddedWord(iFreq);
			String sHandlerType = null;
			UIState uiState = null;
			try {
				uiState = (UIState)m_IUIState.get();
				sHandlerType = uiState.getHandlerAlias();
			} catch (ReflectedClass.CallExceptionWrapper e1) {
				e1.printStackTrace();
			}
			CoreFacade.IWordProcessingCB.LostSpaceAlert spaceAlertSettings = null;
			if (sHandlerType != null && uiState != null){
				if (sHandlerType.equals("mini") && uiState.getSplit().equals(UIState.split.not_split)){
					// In the unsplit "mini" layout the space key is item 4, and its lost-space
					// symbol is the last character mapped to that key.
					int itemOfSpaceKey = 4;
					HashMap<Integer, String> chars = m_uiStateBuilder.getCharactersOfKeys();
					if (chars != null){
						String sIndex = chars.get(itemOfSpaceKey);
						if (sIndex != null && sIndex.length() > 0){
							spaceAlertSettings = new CoreFacade.IWordProcessingCB.LostSpaceAlert();
							spaceAlertSettings.m_symbolSet = new char[]{sIndex.charAt(sIndex.length() - 1)};
							spaceAlertSettings.m_keySet = null;
						}
					}
				} else if (sHandlerType.equals("letters") && uiState.getSplit().equals(UIState.split.not_split)){
					// In the unsplit "letters" layout the space key is given as key code 7 rather
					// than as a symbol.
					byte itemOfSpaceKey = 7;
					spaceAlertSettings = new CoreFacade.IWordProcessingCB.LostSpaceAlert();
					spaceAlertSettings.m_symbolSet = null;
					spaceAlertSettings.m_keySet = new byte[]{itemOfSpaceKey};
				}
				// hidden space keys, when configured, take precedence over the defaults above
				try {
					byte[] spacesCodes = (byte[])m_getHddenSpaceKeys.exec();
					if (spacesCodes != null){
						spaceAlertSettings = new CoreFacade.IWordProcessingCB.LostSpaceAlert();
						spaceAlertSettings.m_symbolSet = null;
						spaceAlertSettings.m_keySet = spacesCodes;
					}
				} catch (ReflectedClass.CallExceptionWrapper e) {
					e.printStackTrace();
				}
				// With no handler match and no hidden keys configured, the core's lost-space alert
				// is left unchanged.
				if (spaceAlertSettings != null){
					m_RalveNex.m_IWPCB.setLostBackspaceAlter(spaceAlertSettings);
				}
			}
			UrgentSharedData.sm_gmb = m_RalveNex.m_IWPCB.gmbAccess();
			m_RalveNex.m_ICoreGate.SetWordsSaveThreshold(0);
			m_RalveNex.setLog(new CLog());
			InitMotionControlParams();

			// The stage number in the log shows which step threw: stage 3 means AmbigiousSearch
			// failed, and stage 5 covers both the language replacement and the graphics update.
			int stage = 1;
			try {
				m_RalveNex.m_IWPCB.setMaxExpectedCandidates(10000);	
				stage = 2;
				LangDialog aLD = LangDialog.getInstance();
				if (aLD != null) aLD.dismissDialog();
				stage = 3;
				m_RalveNex.m_IWPCB.AmbigiousSearch(true);
				stage = 4;
				Language lang = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage;
				stage = 5;
				m_uiStateBuilder.replaceLanguage(lang.m_sID);
				UrgentSharedData.sm_ManagementOperationGraphics.Update4Language(lang);
			} catch (Exception ex) {
				if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d( "debug.anomalies", "In Do Connect = "		+ ex.getMessage() + " at the stage " + stage );
			}
			 
			// The shift state is synced last, after the language has been replaced, and in its own
			// try so an earlier failure does not skip it.
			try {
				synchronizeShift(m_RalveNex.m_IWPCB.isCapitalCase());		 
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		@Override
		public Object getResult(){
			return null;
			
		}
	} 
	
	
	
	class HandleAsynchronousRequestFromCore implements CoreFacade.ISyncAsynchronousRequest {
		Handler m_handler = new Handler();

		@Override
		public void execute(Runnable r) {
			// Requests from the core run on the thread whose Looper was current when this object
			// was built, not on the caller's thread.
			m_handler.post(new RunnableInterface(r));			
		}		
	}
	
	class RunnableInterface implements Runnable {
		Runnable m_run;
		RunnableInterface(Runnable impl){
			m_run = impl;
		}
		@Override
		public void run() {
			// An exception from a core request is swallowed here, so it never reaches the
			// Handler's Looper.
			try {
				m_run.run();					
			} catch (Exception ex) {}
			
		}		
	}
	
	
	static class Settings {
		
		/**
		 * Order matters: the stored id is read first, and the listener is attached only after the
		 * initial checks, so setting the buttons up does not fire ChangeListener.
		 */
		int[] assistance = {1, 2};
		static Settings_OnCheckedChange m_onCheck = new Settings_OnCheckedChange();
		
		
		int currentAuxButton_ = 0;
		
		ArrayList<LoadPersist.IPersistable> sm_Peristable = new ArrayList<LoadPersist.IPersistable>();
		
		public boolean getAssistance() {
			return true;
		}
		
		

		/**
		 * Writes every linked persistable to the shared database, in the order the Hashtable
		 * enumerates them.
		 */
		void HandsOff(){			
			Enumeration<PersistedLink> en = m_Links.elements();
			while (en.hasMoreElements()){
				en.nextElement().m_Persist.Persist(UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase());
			}
		} 
		

		static class PersistedLink {			
			LoadPersist.IPersistable m_Persist;
			UrgentSharedData.StateDescription.IValue  m_IValue;
			Runnable m_OnChange;
			View m_View;
		}		
		
		void AddRadioGroup(View vOwner, int idContainer, int[] idContained, boolean[] bInitial, RadioGroup.OnCheckedChangeListener ChangeListener){
			new Group(vOwner, idContainer, idContained,ChangeListener,m_Radios, bInitial);
		} 
		
		boolean m_bLayout = false;
 
        class Group { 
			RadioGroup            m_Container;
			LoadPersist.ILoadPersitsUtilities m_IDatabaseDirect;
			int                   m_iGroupID = -1;
			Group(View vOwner, int idContainer, int[] idContained, RadioGroup.OnCheckedChangeListener ChangeListener, Hashtable<Integer,RadioButton> container, boolean[] bInitial){				
				m_iGroupID = idContainer;
				m_Container = (RadioGroup)vOwner.findViewById(idContainer);
				m_IDatabaseDirect = UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase();
				// The key is per group id, so idContainer 17 reads "Radiogroup.17.selectedRadio",
				// and -1 means nothing is stored.
				String sName = String.format("Radiogroup.%d.selectedRadio", m_iGroupID);
				long lChecked = m_IDatabaseDirect.getLong(getClass(), sName, -1L);
				for (int i = 0; i < idContained.length; i++){
					RadioButton rb = (RadioButton) vOwner.findViewById(idContained[i]);
					m_Radios.put( idContained[i] , rb);
					try{
						// With no stored choice, bInitial applies by index; otherwise only the
						// button whose id equals the stored value is checked. A bInitial shorter
						// than idContained is caught and logged for the extra buttons.
						if (lChecked < 0)
							rb.setChecked(bInitial[i]);
						else rb.setChecked(idContained[i] == lChecked);
					} catch (Exception ex){            	 
						if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d( "debug.exception", "120 Message = "		    	  
								+ ex.getMessage() );
					}	              
					// From AddRadioGroup, container and m_Radios are the same table, so this put
					// repeats the one above.
					container.put (idContained[i], rb);
				}
				m_Container.setOnCheckedChangeListener(ChangeListener);
			}
		}				
		
		

		Hashtable<Integer, RadioButton> m_Radios = new Hashtable<Integer, RadioButton>();
				
		
		

		/**
		 * Static and keyed by checkbox id, so a later Check with the same id replaces the earlier
		 * link for every Settings instance.
		 */
		static Hashtable<Integer,PersistedLink> m_Links =   new Hashtable<Integer,PersistedLink>();
		
		static class Settings_OnCheckedChange implements  CompoundButton.OnCheckedChangeListener {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				int id = buttonView.getId();
				
					PersistedLink link = m_Links.get(id);
					
				
			}
		}
			
		
		void SetAutomationUse(View vOwner, int id){
			m_UseAutomation = (CheckBox)vOwner.findViewById(id);
		}
		
		public int GetAuxButton(){
			return currentAuxButton_;
		}
		
		public boolean getAdvertisementState(){
			  UrgentSharedData.StateDescription.IValue IAds = UrgentSharedData.sm_StateDescription.accessAdvertsingActivity();
			  Integer integer = (Integer)IAds.get();
			  return false;
		}
		
		 

		CheckBox m_UseAutomation = null;



		public void ConnectStatelessControlsEvents(
				ViewGroup SettingsLayout, int[] buttonsIdToConnect,
				View.OnClickListener[] handlers) {
			int quantToSet = buttonsIdToConnect.length;
			for (int i=0;i<quantToSet;i++){
				Button buttonCurr = (Button)SettingsLayout.findViewById(buttonsIdToConnect[i]);
				buttonCurr.setClickable(true);
				buttonCurr.setOnClickListener(handlers[i]);
				UrgentSharedData.ICONIZED.AttachIcon(buttonCurr, UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage, buttonsIdToConnect[i]);	
			}
		}

		Hashtable<Integer,Runnable> m_collChangeActors = new Hashtable<Integer,Runnable>();

		class Check {
			/**
			 * layouts, ids, bValues and dataSrc are parallel arrays indexed up to layouts.length,
			 * and a missing layout or checkbox skips that index.
			 */
			Check(View vOwner,  int[] layouts, int[] ids, boolean[] bValues, LoadPersist.IPersistable[] dataSrc, Hashtable<Integer,Settings.PersistedLink> container){
				CheckBox buttonCurr;
				View vParent;
				PersistedLink link;
				int iSize = layouts.length;				
				for (int i=0;i<iSize;i++){
					vParent = vOwner.findViewById(layouts[i]);
					if (vParent != null){
						buttonCurr = (CheckBox)vParent.findViewById(ids[i]);
						if (buttonCurr != null){
							link= new PersistedLink();
							link.m_View = buttonCurr;
							link.m_Persist = dataSrc[i];
							// The listener is attached before setChecked, so the initial value
							// already reaches m_onCheck.
							buttonCurr.setOnCheckedChangeListener(m_onCheck);
							m_Links.put(ids[i],link);
							buttonCurr.setChecked(bValues[i]);							
						}
					}	
				}
			}
		}

		


	}
	
	static class SchedulingBundle implements Runnable {
		ArrayList<Runnable> m_Exec = new ArrayList<Runnable>();

		SchedulingBundle() {
		}

		SchedulingBundle(Runnable[] runnable) {
			for (int i = 0, len = runnable.length; i < len; i++)
				m_Exec.add(runnable[i]);
		}

		void add(Runnable r) {
			m_Exec.add(r);
		}

		@Override
		public void run() {
			// The length is taken once, so runnables added during a run are not run but are
			// removed by the clear below. One failure is logged and the rest still run.
			for (int i = 0, len = m_Exec.size(); i < len; i++)
				try {
					m_Exec.get(i).run();
				} catch (Exception ex) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG)
						CLog.d("debug.exception",
								"112 Message = " + ex.getMessage());
				}
			// Clearing makes the bundle one-shot: a second run does nothing until new work is
			// added.
			m_Exec.clear();
		}
	}

	class ChangingLayoutScheduler_Advertiser implements Runnable {
		IRenderedAction m_IJob;

		ChangingLayoutScheduler_Advertiser(IRenderedAction IJob) {
			m_IJob = IJob;
		}

		@Override
		public void run() {
			try {
				// Adverts are attempted only outside the precise layout.
				if (AdaptingController.sm_Settings.getAdvertisementState()
						&& !UrgentSharedData.sm_StateDescription.getPrecise()) {
					AdvertiserSk.getInstance().Act(null);
				}
			} catch (Exception ex) {
				if (CoreFacade.DEBUG_PRINT.USE_LOG)
					CLog.d("debug.exception",
							"113 Message = " + ex.getMessage());
			}
		}
	}

	
	class edit_box_settings{
		edit_box_settings(XMLMessage.XMLElement someSet) throws Exception{
			String editBoxPosition = someSet.m_Attributes.get("gravity");
		}
	}
	
	class GestureSettings{
	}
	
	
	public static class Speech implements  TextToSpeech.OnInitListener, Runnable {
		static Speech sm_Speech;
		
		class SayTalker implements Runnable {
			boolean m_bActive = true;
			String  m_strWrd = "";
			SayTalker(String strWrd) {
				m_strWrd = strWrd;
			}

			@Override
			public void run() {
				if (m_bActive) {
					try {
						// QUEUE_FLUSH drops anything still queued, so only this word is heard.
						m_Speaker.speak(m_strWrd, TextToSpeech.QUEUE_FLUSH, null);
					} catch (Exception ex) {}
				}
			}
		}
		
		TextToSpeech   m_Speaker;
		boolean        m_bIsValid = false;
		long           m_lLastSayTime = System.currentTimeMillis();
		String         m_sPrevSay = "";
		boolean        m_bPerLetters = false;
		String         m_sPosponedSay = "";
		Handler        m_saySync = new Handler();
		SayTalker              m_sayHandler = new SayTalker("");
		Context                speechCtx;
		
		Speech(Context ctx) {
			try {
				m_Speaker = new TextToSpeech(ctx, this);
				speechCtx = ctx;
			} catch (Exception ex) {
			}
		}

		public int forseSay(String wrd) {
			
			
			try {
				m_lLastSayTime = System.currentTimeMillis()
						- UrgentSharedData.m_Voice.L_INTERVAL - 1;
				return say(wrd);
			} finally {
				m_sPosponedSay = "";
				m_sPrevSay = "";
			}
		}

		public int say(String wrd, boolean perLetters) {
			m_bPerLetters = perLetters;
			return say(wrd);
		}

		/**
		 * Returns -2 when voice use is not allowed, and -1 otherwise, even when speech was
		 * scheduled. Blank input after trim schedules nothing.
		 */
		public int say(String sWord) {
			int returnCode = -1;

			if (!UrgentSharedData.m_Voice.may_use())
				return -2;
			String word = sWord.trim();
			if (word.length() < 1)
				return -1;
			// only the latest request is spoken, after a short delay
			m_sayHandler.m_bActive = false;
			m_sayHandler = new SayTalker(word);
			m_saySync.postDelayed(m_sayHandler, 300);
			return returnCode;
		}

		@Override
		public void onInit(int arg0) {
			if (arg0 == TextToSpeech.SUCCESS) {
				int iSupport = m_Speaker.isLanguageAvailable(Locale.ENGLISH);
				
				// A negative result means English is unavailable, so m_bIsValid stays false and no
				// welcome is said.
				if (iSupport >= 0) {
					m_Speaker.setLanguage(Locale.ENGLISH);
					m_bIsValid = true;
					say(LingualUtilities.translateVoice("welcome"));
				}
			}
		}

		public static Speech getInstance(Context ctx) {
			// A null ctx never creates the instance, so it returns null until a call with a
			// context has been made.
			if (Speech.sm_Speech == null && ctx != null)
				Speech.sm_Speech = new Speech(ctx);
			return Speech.sm_Speech;
		}

		@Override
		public void run() {
			// Postponed text is spoken only when more than L_INTERVAL ms have passed since the
			// last speech.
			if (m_sPosponedSay.length() > 0
					&& System.currentTimeMillis() - m_lLastSayTime > UrgentSharedData.m_Voice.L_INTERVAL) {
				m_Speaker.speak(m_sPosponedSay, TextToSpeech.QUEUE_FLUSH, null);
				m_sPrevSay = m_sPosponedSay;
				m_sPosponedSay = "";
				m_lLastSayTime = System.currentTimeMillis();
			}
		}
	}

	
	interface IOnReady {
		void setReady();
	}

	
	
	interface IWordEditEvents	{
		void onNewWord(String sPreserveCase);		
		void onEndOfWord(String sPreserveCase);
		void onBackSpace(String sPreserveCase);
	}
	
	

	class PostCoreLoadPosponed implements IPosponedTimerTask{
		boolean m_bActive = true;
		int m_iLoads = 0;
		@Override
		public void run() {
			
			// This does work only once the core is initialized and the loader has stopped.
			// postCoreLoad must come before the callbacks, and m_bActive then blocks any repeat.
			if (m_bActive && m_RalveNex.IsInitialized() && !m_ICoreLoader.isRunning()){
				if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.im", "****************PostCoreLoadPosponed does work"+ String.valueOf(m_bActive ));
				if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("POST_CORE", "PostCoreLoadPosponed dis work"+ String.valueOf(m_bActive ));
				postCoreLoad();
				m_ConnectCallbacks.run();
				if(CoreFacade.DEBUG_PRINT.USE_LOG) CLog.d("debug.im", "****************PostCoreLoadPosponed did work"+ String.valueOf(m_bActive ));
				++m_iLoads;
				m_bActive = false;
			}
			
		}
		
		@Override
		public IPosponedTimerTask setEllapseTime(long lTime) {
			return this;			
		}
		
		@Override
		public void execute() {
		}
		
		@Override
		public boolean getDone() {
			return true;
		}		
	}
	
	abstract class AbstractScheduler implements Runnable {
		Hashtable<Integer,Object> m_Args = new Hashtable<Integer,Object>();
	}
}
