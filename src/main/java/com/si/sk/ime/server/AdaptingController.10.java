package com.si.sk.ime.server;

import AndroidBridge.AndroidImageProvider;

import RalveNex.com.CoreAdapter;
import RalveNex.com.ICoreLoader;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;
import RalveNex.com.Language;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;
import CyleVel.com.WordProcessingResult;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.inputmethodservice.AbstractInputMethodService;
import android.inputmethodservice.InputMethodService;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import java.lang.reflect.Method;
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
@roleInView( role = "controller")
@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService implements IOnCommand,IOnSizeChanged,IOnProcessingResult,View.OnTouchListener, IMainUIControllerSink, IBroadcastAcceptor
{
    /**
     * This field is static, so every controller instance shares one core adapter.
     */
    static CoreAdapter m_RalveNex;

    @InjectService
    ICoreLoader m_ICoreLoader;

    boolean m_bHWScreenOff = false;
    IPrintngDecoration m_IPrintDecor = null;

    ICustomTextTransmitter m_IExternalTextTransmitter = null;

    @inject_auto
    SkScreenManager m_ScreenManager = null;

    boolean m_bAPIPause = false;
    boolean m_bInputSettings_stayWP = false;
    boolean m_bPauseWorking;
    UIStateBuilder m_uiStateBuilder;


    @CallRef(callID = "Calls.ScreenManager.stopRemoteCursor")
    IDynamicAction m_IRemoteCursorOff;

    CreateScreenSchedule m_createScheduler;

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

    static InputMethodEnvelop sm_InputMethodInterface = null;


    PopupAsync m_PopupSync;
    boolean sm_bInit;

    ViewGroup m_root;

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

}
