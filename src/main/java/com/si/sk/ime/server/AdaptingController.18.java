package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.ExpectedServices;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;
import InputMethod.api.thirdparty.ipc.inputConnection.stub.Utilities;

import CyleVel.com.CoreFacade;
import CyleVel.com.WordProcessingResult;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.inputmethodservice.AbstractInputMethodService;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputMethodSession;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

import services.com.emmiters.motion.IMotionEmitter;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.inject_auto;
import utils.resources.roleInView;

@roleInView(role = "controller")
@PassiveInstance
@ModelController
@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService implements IOnCommand, IOnSizeChanged, IOnProcessingResult, View.OnTouchListener, IMainUIControllerSink, IBroadcastAcceptor
{

    ViewGroup m_root;


    static CoreAdapter m_RalveNex;

    boolean m_bHWScreenOff = false;

    UrgentSharedData.StateDescriptionPersisted m_duplicated = null;
    @inject_auto
    SkScreenManager m_ScreenManager = null;

    WordListCandidatesForSelection m_selectCandidates = new WordListCandidatesForSelection();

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

}
