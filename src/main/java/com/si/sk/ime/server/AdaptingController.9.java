package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;
import RalveNex.com.ICoreLoader;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.ExtractEditText;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import java.util.ArrayList;
import services.com.emmiters.text_transmission.ICustomTextTransmitter;
import utils.reflected.InjectService;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.inject_auto;
import utils.resources.roleInView;

@ModelController
@PassiveInstance
@roleInView(role = "controller")
@SuppressLint("DefaultLocale")
public class AdaptingController extends android.inputmethodservice.InputMethodService implements
		IOnCommand, IOnSizeChanged, IOnProcessingResult, View.OnTouchListener, IMainUIControllerSink, IBroadcastAcceptor {

	static CoreAdapter m_RalveNex;
	static EventSink sm_OutSink;

	static InputMethodEnvelop sm_InputMethodInterface = null;

	private ExternalListener m_ExternalListener;

	private ExtractEditText m_ExtractText;

	@InjectService
	ICoreLoader m_ICoreLoader;
	PopupAsync m_PopupSync;

	SaveRestoreInterruptedUISession m_saveRestoreUI;
	
	UIStateBuilder m_uiStateBuilder;

	boolean m_bHWScreenOff = false;
	boolean m_bDirty = false;

	ICustomTextTransmitter m_IExternalTextTransmitter = null;
	RemoteTextConnector m_observerText = RemoteTextConnector.getInstance();
	PostCoreLoadPosponed m_posponedLoad = new PostCoreLoadPosponed();

	@inject_auto
	SkScreenManager m_ScreenManager = null;

	boolean m_bInputSettings_stayWP = false;

	WordListCandidatesForSelection m_selectCandidates = new WordListCandidatesForSelection();

	ViewGroup m_ExtractLayout = null;

	boolean sm_bInit;

	ViewGroup m_root;

	ConnectCallbacks m_ConnectCallbacks;

	int lastCandiatesNumber_;
	int m_nCase;

	private boolean m_bIgnoreEditor;
	private View.OnLongClickListener m_BottomBarLongClickListener;
	private View.OnTouchListener m_BottomBarTouchListener;

	boolean m_bExtractShown;
	long m_lastFinishInput;
	ArrayList<ViewGroup> m_GroupToRemoveFrom;
	ArrayList<Integer> m_ToRemove;

	int m_lastCommitReason;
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

	class onActionButtonClick implements View.OnClickListener
	    {

	        @Override
	        public void onClick(View v) {
	        	getCurrentInputConnection();
	            RemoteTextConnector remoteText=RemoteTextConnector.getInstance();
	            // Performs the editor action of the current field through the remote connector.
	            remoteText.doEditorAction();
	        }

	    }

	private void ConnectBottomBar()
	{
		View obj=m_ScreenManager.getPopupView("bottom.bar");
		// Listeners are attached only when the popup view is a BottomBar.
		if( obj instanceof BottomBar )
		{
			
			View bottomBar=((View) obj);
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
	
	
	class PosponedComposingRegionInspect implements Runnable {

		private boolean m_bForget;

		PosponedComposingRegionInspect(boolean bForget) {
			this.m_bForget = bForget;
		}

		@Override
		public void run() {

			m_observerText.restoreState(m_bForget , m_bForget);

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

}
