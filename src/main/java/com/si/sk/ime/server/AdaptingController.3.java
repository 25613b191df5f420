package com.si.sk.ime.server;
import AndroidBridge.utils.load_persist.pref.AppContextHolder;
import AndroidBridge.utils.load_persist.pref.LoadPersist;

import RalveNex.com.CoreAdapter;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;
import RalveNex.com.Language;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;
import CyleVel.com.MotionControlBase;
import CyleVel.com.WordProcessingResult;

import android.annotation.SuppressLint;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.InputMethodService;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.sk.ime.wearable.R;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.inject_auto;
import utils.resources.roleInView;

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// Implemets adapting main UI object model on language model change
//
///////////////////////////////////////////////////////////////////////////////////////////////////
@ModelController
@PassiveInstance
@roleInView (role="controller")
@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService
					implements IOnCommand, IOnSizeChanged, IOnProcessingResult, View.OnTouchListener, IMainUIControllerSink, 
												IBroadcastAcceptor  {

	static CoreAdapter m_RalveNex;
	static EventSink sm_OutSink;
	
	////////////////////////////////////////////////////////////////////
	ClipboardManager m_Clipboard;

	@inject_auto
	SkScreenManager m_ScreenManager;

	Hashtable<WordProcessingResult.Command, Method> m_ExecCommandMap;
	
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
	View.OnClickListener m_SizesMenuListener;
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
	
}
