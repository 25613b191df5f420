package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;
import CyleVel.com.WordProcessingResult;

import android.annotation.SuppressLint;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;
import java.util.Timer;
import java.util.TimerTask;
import services.com.emmiters.text_transmission.ICustomTextTransmitter;
import utils.reflected.InjectWorker;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.SharedProperty;
import utils.reflected.inject_auto;
import utils.resources.roleInView;

/**
 * Input method service that routes touch bar gestures, word-processing results and UI mode
 * switches between the core adapter, the screen manager and the remote text connector.
 */
@ModelController
@PassiveInstance
@roleInView(role = "controller")
@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService implements IOnCommand, IOnSizeChanged, IOnProcessingResult, View.OnTouchListener, IMainUIControllerSink, IBroadcastAcceptor {

    /**
     * Static, so every instance of the service shares one core adapter.
     */
    static CoreAdapter m_RalveNex;

	ICustomTextTransmitter m_IExternalTextTransmitter = null;
	@inject_auto
	SkScreenManager m_ScreenManager = null;
	@SharedProperty(sharingID = "config.properties.screen_manager.wndIME")
	Window Parent;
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

	@InjectWorker(referenceID = "workers.cancellable_runner_factory")
    ICancellableRunnerFactory m_cancellableRunnerFactory;
	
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
		 * symbols and goes back to free, medium size for letters.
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
                        uiState.setSize(UIState.size.medium);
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
	
	boolean m_bInputSettings_stayWP=false;

	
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
	PostWordSelectedJob m_postWordSelecteJob;
	
	class ToTextInputJob implements Runnable{

		@Override
		public void run() {
			toTextInput();
		}
	}

    private boolean m_bPredictingNextWord;
    private boolean m_bPredictingNextWordForUndo;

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

}
