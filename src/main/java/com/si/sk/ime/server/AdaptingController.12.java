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
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import com.si.sk.ime.server.additional.SKScrollView;
import com.si.sk.ime.server.keyhandlers.KeyHandlers;
import com.si.sk.ime.server.keyhandlers.KeyHandlersEmoticons;
import com.si.sk.ime.server.keyhandlers.KeyHandlersSpecial;
import com.si.sk.ime.server.settings.SetPreferenceActivity;
import com.si.sk.ime.server.states.ISkViewEventHandler;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import services.com.emmiters.motion.IMotionEmitter;

import utils.reflected.CallRef;
import utils.reflected.Called;
import utils.reflected.IDynamicAction;
import utils.reflected.InjectService;
import utils.reflected.InjectWorker;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.ReflectedClass;
import utils.resources.roleInView;

@ModelController
@PassiveInstance
@roleInView(role = "controller")
@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService implements
		 IOnCommand,  IOnSizeChanged, IOnProcessingResult,
		 View.OnTouchListener, IMainUIControllerSink,
		IBroadcastAcceptor {

	@InjectWorker(referenceID = "BlindSymbolTrailing")
	IAdditionalTypeEventHandler m_IBlindSymbolTrailer;

	@CallRef(callID = "Config.Calls.display.getResolution")
	IDynamicAction m_IGetResolution;

	@CallRef(callID = "MonkeyWord.Display.clean")
	IDynamicAction m_ICleanUIMonkey;

	@CallRef(callID = "RemoteText.FinishCommit")
	IDynamicAction m_IFinishComposing;

	@InjectService
	IRemoteTextConnectionService m_IRemoteTextConnection;


	PostWordSelectedJob m_postWordSelecteJob;

	UIStateBuilder m_uiStateBuilder;

	IMotionEmitter m_IMotionEmitter;

	static CoreAdapter m_RalveNex;

	boolean configurationChange_;
	boolean bToggleState;

	class RequestRemoteTextGrab implements Runnable {

		@Override
		public void run() {
			if (m_IForceGrab != null) {
				try {
					m_IForceGrab.exec(300);
				} catch (ReflectedClass.CallExceptionWrapper e) {
					e.printStackTrace();
				}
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

	class IC_MotionEmitter implements IMotionEmitter {

		@Override
		public void setEndPoint(ExpectedServices service) {

		}

		@Override
		public void emitEvent(int iEvent, int iX, int iY, float distFrom0,
				float angle, int sector) {
			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.intercept", "SerializeMotionEvent ///");

			CharSequence seq = Utilities.SerializeMotionEvent(iEvent, iX, iY,
					distFrom0, angle, sector);

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.im.intercept", "SerializeMotionEvent " + seq);

			if (CoreFacade.DEBUG_PRINT.USE_LOG)
				CLog.d("debug.persistence", " committext on EmitEvent ");
			// A cursor position of 0 leaves the cursor in front of the committed text.
			getCurrentInputConnection().commitText(seq, 0);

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

	HashMap<String, ActiveCycle> m_mapActiveCycles;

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

	PopupWindow m_popExtract;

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

	EditorObserver m_editorObserver;

	ScreenObserver m_ScreenObserver;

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

	WordListCandidatesForSelection m_selectCandidates = new WordListCandidatesForSelection();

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
			((KeyHandlersEmoticons)imageviewButtonListener).setIsKeyPressed(false);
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
		
		
		// The map must be set before this is called.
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
	
}
