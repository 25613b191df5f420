package com.si.sk.ime.server;
import AndroidBridge.DebugToast;
import AndroidBridge.utils.ExceptionTracer;

import RalveNex.com.CoreAdapter;
import RalveNex.com.ICoreLoader;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;
import CyleVel.com.WordProcessingResult;

import android.annotation.SuppressLint;
import android.inputmethodservice.InputMethodService;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;

import services.com.emmiters.motion.IMotionEmitter;
import services.com.emmiters.text_transmission.ICustomTextTransmitter;

import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;
import utils.reflected.InjectService;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.ReflectedClass;
import utils.reflected.inject_auto;
import utils.resources.roleInView;

@ModelController
@PassiveInstance
@roleInView(role = "controller")
@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService implements IOnCommand, IOnSizeChanged,
        IOnProcessingResult, View.OnTouchListener, IMainUIControllerSink, IBroadcastAcceptor {

    /**
     * Static, so every instance of the service shares one core wrapper.
     */
    static CoreAdapter m_RalveNex;
    static final Boolean LOG_SEQUENCE = false;
    @InjectService
    ICoreLoader m_ICoreLoader;
    @CallRef(callID = "RemoteText.isTextBehind")
    IDynamicAction m_IIsTextBehind;
    IMotionEmitter m_IMotionEmitter;
    @InjectService
    IRemoteTextConnectionService m_IRemoteTextConnection;
    @CallRef(callID = "ConfigMap.isWear")
    IDynamicAction m_IsWare;
    @CallRef(callID = "Calls.ScreenManager.wpUpdate")
    IDynamicAction m_actionWpStateUpdate;
    SaveRestoreInterruptedUISession m_saveRestoreUI;
    boolean m_bHWScreenOff = false;
    boolean m_bAPIPause = false;
    boolean m_bInputSettings_stayWP = false;
    WordListCandidatesForSelection m_selectCandidates = new WordListCandidatesForSelection();
    boolean sm_bInit;
    WordsViewRenderer m_WordsRenderer;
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

    ICustomTextTransmitter m_IExternalTextTransmitter = null;
    RemoteTextConnector m_observerText = RemoteTextConnector.getInstance();
    @inject_auto
    SkScreenManager m_ScreenManager = null;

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


}
