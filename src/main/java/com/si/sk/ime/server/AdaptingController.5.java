package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;
import CyleVel.com.MotionControlBase;
import CyleVel.com.WordProcessingResult;
import CyleVel.com.interactions.Point2D;

import android.annotation.SuppressLint;
import android.inputmethodservice.InputMethodService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.si.sk.ime.server.additional.SKScrollView;
import com.si.sk.ime.server.settings.IChangeSettingStateCallback;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIState.docking;
import com.si.sk.ime.server.states.UIState.l_case;
import com.si.sk.ime.server.states.UIState.mode;
import com.si.sk.ime.server.states.UIState.size;
import com.si.sk.ime.server.states.UIState.split;
import com.si.sk.ime.server.states.UIState.tallness;
import com.si.sk.ime.server.states.UIState.visibility;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.inject_auto;
import utils.resources.roleInView;

@PassiveInstance
@ModelController
@roleInView(role = "controller")
@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService implements IOnCommand, IOnSizeChanged,
		IOnProcessingResult,
		View.OnTouchListener, IMainUIControllerSink,IBroadcastAcceptor{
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

	/**
	 * Static, so every instance of the service shares this adapter.
	 */
	static CoreAdapter m_RalveNex;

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

	WordListCandidatesForSelection m_selectCandidates = new WordListCandidatesForSelection();
	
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

	UIStateBuilder m_uiStateBuilder;
	@inject_auto
	SkScreenManager m_ScreenManager = null;
  
   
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
	
}
