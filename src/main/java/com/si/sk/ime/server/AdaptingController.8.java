package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;
import CyleVel.com.WordProcessingResult;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.inputmethodservice.ExtractEditText;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import java.util.HashMap;
import services.com.emmiters.text_transmission.ICustomTextTransmitter;

import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;
import utils.reflected.IDynamicProperty;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.ReflectedClass;
import utils.reflected.SharedProperty;
import utils.reflected.inject_auto;
import utils.reflected.propertyRef;
import utils.resources.roleInView;

@ModelController
@PassiveInstance
@roleInView(role = "controller")
@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService implements IOnCommand, IOnSizeChanged,
		IOnProcessingResult, View.OnTouchListener, IMainUIControllerSink, IBroadcastAcceptor
{
	static CoreAdapter m_RalveNex;

	final static Boolean LOG_SEQUENCE = false;

	private static boolean isDebugMode = false;

	private ExtractEditText m_ExtractText;

	static InputMethodEnvelop sm_InputMethodInterface = null;

	@CallRef(callID = "Config.Calls.display.update")
	IDynamicAction m_IUpdateDisplay;
	@CallRef(callID = "UIState.Rebuild")
	IDynamicAction m_IRebuildState;
	@CallRef(callID = "Calls.ScreenManager.isRemote")
	IDynamicAction m_IsRemoteCursor;
	@CallRef(callID = "Calls.ScreenManager.stopRemoteCursor")
	IDynamicAction m_IRemoteCursorOff;

	@propertyRef(sharingID = "UIState.Language")
	IDynamicProperty m_IUIBuildLanguage;

	@propertyRef(sharingID = "config.properties.uiState")
	IDynamicProperty m_IUIState;

	FloatingView m_colorPicker;

	UIStateBuilder m_uiStateBuilder;

	ViewGroup m_root;

	@SharedProperty(sharingID = "config.properties.screen_manager.wndIME")
	Window Parent;

	WordsViewRenderer m_WordsRenderer;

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

	ICustomTextTransmitter m_IExternalTextTransmitter = null;

	RemoteTextConnector m_observerText = RemoteTextConnector.getInstance();
	boolean m_bInputSettings_stayWP = false;
	private InputFieldCallback.DeleteCurrentWordDialog m_dlgDeleteWord;

	SaveRestoreInterruptedUISession m_saveRestoreUI;

	@inject_auto
	SkScreenManager m_ScreenManager = null;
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
}
