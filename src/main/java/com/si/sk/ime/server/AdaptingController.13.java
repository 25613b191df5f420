package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;
import RalveNex.com.ICoreLoader;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import com.si.sk.ime.server.states.ISkViewEventHandler;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import java.util.List;

import utils.reflected.CallRef;
import utils.reflected.Called;
import utils.reflected.HandlesResult;
import utils.reflected.IDynamicAction;
import utils.reflected.InjectService;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.ReflectedClass;
import utils.reflected.SharedProperty;
import utils.reflected.Synchronized;
import utils.reflected.inject_auto;
import utils.resources.Reflection;
import utils.resources.roleInView;

@SuppressLint("DefaultLocale")
@ModelController
@roleInView(role="controller")
@PassiveInstance
public class AdaptingController 
	extends InputMethodService 
	implements IOnCommand, IOnSizeChanged, IOnProcessingResult,
                View.OnTouchListener, IMainUIControllerSink, IBroadcastAcceptor {
	
	class PosponedActionExecutor implements Runnable {
		
		IDynamicAction m_IAction;
		Object m_args[];
		
		/**
		 * Copies the arguments into a private array, so later changes to the caller's array do not
		 * reach the deferred call. With no arguments Java passes an empty array, not null.
		 */
		public PosponedActionExecutor(IDynamicAction i, Object ... args) {
			m_IAction = i;
			if (args != null) {
				m_args = new Object[args.length];
				for (int j=0; j<args.length; j++) {
					m_args[j] = args[j];
				}
			}
		}
		
		@Override
		public void run() {
			try {
				m_IAction.exec(m_args);
			} catch (ReflectedClass.CallExceptionWrapper e) {
				e.printStackTrace();
			}
		}
	}


	class ManageCycles implements IActiveActionAdminCallback {

		@Override
		public void onStart() {
			if (DEBUG_BATCH) {
				Log.d("batch", "->dead seaon");
			}
			if (DEBUG_CYCLES) {
				Log.d("cycles", "manager: onStart ");
			}

		}


		@Override
		public void onDismiss(Object nDismissAction) {
			m_IRemoteTextConnection.endDeadSeason();
			if (DEBUG_CYCLES) {
				Log.d("cycles", "manager: dismissed anywhere  ");
			}
		}
	}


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
	

	static CoreAdapter m_RalveNex;
	static final Boolean LOG_SEQUENCE = false;
	static boolean DEBUG_BATCH = false;
	
	private static int[] m_searchComparatorModeOrder = null;
	
	EditorObserver		m_editorObserver;
	SaveRestoreInterruptedUISession m_saveRestoreUI;
	

	@InjectService
	IRemoteTextConnectionService m_IRemoteTextConnection;
	
	@inject_auto 
	SkScreenManager m_ScreenManager = null;
	
	@CallRef(callID="Calls.ScreenManager.dismissPrecise")
	IDynamicAction m_IScreenManager_dismissPrecise;
	
	@CallRef(callID="RemoteText.Left")
	IDynamicAction m_ILeftWord;
	
	@CallRef(callID="Calls.ScreenManager.stopRemoteCursor")
	IDynamicAction m_IRemoteCursorOff;

	@CallRef(callID="Calls.ScreenManager.doRemoteCursor")
	IDynamicAction m_IRemoteCursorOn;
	
	@CallRef(callID="Config.isWatchOrWear")
	IDynamicAction m_askIsWatchOrWear;
	
	@CallRef(callID="RemoteTText.grabBack")
	IDynamicAction m_IForceGrab;

	boolean bToggleState, DEBUG_CYCLES;
	
	WordListCandidatesForSelection m_selectCandidates = new WordListCandidatesForSelection();
	
	UIStateBuilder m_uiStateBuilder;

	PostCoreLoadPosponed m_posponedLoad = new PostCoreLoadPosponed();
	ConnectCallbacks m_ConnectCallbacks;
	
	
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
}
