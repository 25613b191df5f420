package com.si.sk.ime.server;
import AndroidBridge.DebugToast;

import RalveNex.com.CoreAdapter;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;
import CyleVel.com.MotionControlBase;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;
import java.util.ArrayList;
import java.util.HashMap;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.inject_auto;
import utils.resources.roleInView;

@ModelController
@PassiveInstance
@roleInView(role = "controller")
@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService 
	implements 
		IOnCommand, 
		IOnSizeChanged,
		IOnProcessingResult,
		View.OnTouchListener,
		IMainUIControllerSink,
		IBroadcastAcceptor
		{
	static CoreAdapter m_RalveNex;
	
	/**
	 * Parallel to SIZES: entry i here maps to SIZES[i], so both arrays must keep the same order
	 * and length.
	 */
	static final int []SIZE_CONTROLS = {
		R.id.default_size_full,	
		R.id.default_size_medium,
		R.id.default_size_small,
		R.id.default_size_mini
	};		
	static final UIState.size[] SIZES = {
		UIState.size.full,
		UIState.size.medium,
		UIState.size.small,
		UIState.size.mini
	};
	private String put;
	class SizeControl2Size
	{
		HashMap<Integer,UIState.size> m_map = new HashMap<Integer, UIState.size>();  
		SizeControl2Size()
		{
			for(int iC = 0, len = SIZE_CONTROLS.length ; iC < len ; iC++)
			{
				m_map.put(SIZE_CONTROLS[iC], SIZES[iC]);
			}
		}
	}	
	public
	enum ViewMode {Ambigues,Precise,Symbols};

	RemoteTextConnector m_observerText = RemoteTextConnector.getInstance();
	class EventSink implements IGPNotification
	{
		boolean m_bLoadCore = false;
		boolean m_bHandled = false;
		@Override
		public void Trig(String sCaller, View v, Object []args) 
		{
			// Without init or a current language, every trigger is sent to installation instead.
			if ( sm_bInit || UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage != null )
			{
				if ( v == UrgentSharedData.sm_ViewCollection.m_MainView )
				{
					try {
						if ( CoreFacade.DEBUG_PRINT.USE_LOG )
							CLog.d("debug.im.show","^^^^^^^^^^^TRIGGER :"+sCaller);
						DebugToast.doLong("Trigger for Glass "+v.toString());
						// Both flags are cleared after one creation, so later triggers do nothing
						// until a flag is set again.
						if ( m_bActThisOnDraw || m_bInitialDsiplay ) {
							tryCreateScreen("trig");
							m_bInitialDsiplay = false;
							m_bActThisOnDraw = false;
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else
			{
				redirectToInstallationActivity();
			}
		}
	}
	
	class OnTouchHelp implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent even) 
		{
			v.setBackground(new ColorDrawable(0));
			// The touch stays unconsumed, so other handlers still receive it.
			return false;
		}
	}
	
	
	class CloseHelpScheduler
	{
		PopupWindow m_Window;
		int m_iFrameID = -1;
	}
	
	
	class AutoMoveWatchDog implements IScheduledMotionJob
	{
		long m_lTime = System.currentTimeMillis();
		
		
		MotionControlBase.MotionVector m_Vector = null;
		IScheduledMotionJobImplementation m_ICurrentImplementation = null;
		final int []LEGAL_SECTORS = {1, 3, 5, 7};
		
		final int LEGAL_SECTORS_LEN = LEGAL_SECTORS.length;
		class DefaultImplementer implements IScheduledMotionJobImplementation
		{
			int iCount = 0;
			int m_iCount = 0;
			boolean m_bMotionStart = false;
			int m_iStart = 0;
			boolean m_bOnceOnRelease = false;
			long m_lTime = System.currentTimeMillis();
			double m_dLastMotionRange = 0;
			@Override
			public void run() 
			{
				if ( m_Vector != null )
				{
					// Ticks with no updates count as frozen. On the third such tick the range is
					// stored as the baseline that Move compares against. Any Move resets the
					// count.
					if ( m_Vector.m_iUpdates == 0 ) m_Vector.m_iFreezenTicks++;
					iCount++;
					if ( m_Vector.m_iFreezenTicks == 3 )
					{
						m_dLastMotionRange = m_Vector.get_MotionRange();
					}
				}
			}

			@Override
			public boolean Press(MotionControlBase.MotionVector v) 
			{
				return true;
			}

			@Override
			public boolean Release(MotionControlBase.MotionVector v) 
			{
				Reset();
				return false;
			}

			@Override
			public boolean Move(MotionControlBase.MotionVector v) 
			{
				m_Vector.m_iFreezenTicks = 0;
				if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.clipboard",
						CoreFacade.DEBUG_PRINT.Format("Move Event rad=%d",(int)m_Vector.get_MotionRange())
						);
				if ( m_Vector == null ) return true;
				// The threshold is 100 times the average resolution. A shorter range only sets
				// m_bOnceOnRelease. A longer one acts at most once per 50 ms, and only if the
				// range grew by more than the threshold since the frozen baseline.
				if ( m_Vector.get_MotionRange() < CDisplay.getInstance().getAverageResolution() * 100 )
				{
					m_bOnceOnRelease = true;
				}
				else
				{
					if ( System.currentTimeMillis() - m_lTime > 50 )
					{
						if ( m_Vector.get_MotionRange() - m_dLastMotionRange > CDisplay.getInstance().getAverageResolution() * 100 )
						{
							m_Vector.getCurrentSector();
							ForgetRemainingAndAlerts();
							m_lTime = System.currentTimeMillis();
						}
					}
				}
				return true;
			}
		}
		
		
		int SendMoveEvents()
		{
			int iTimes = 0;
			if ( m_Vector != null )
			{
				iTimes = 1;
				// Returns how many move events were sent: 0 with no vector, 1 normally, 2 once the
				// range passes 200 times the average resolution, and 10 in sectors 5 or 1. For
				// example, with a resolution of 2, a range of 401 sends 2 events.
				if ( m_Vector.get_MotionRange() > 200 * CDisplay.getInstance().getAverageResolution() )
				{
					iTimes = 2;
					int iSector = m_Vector.getCurrentSector();
					if ( iSector == 5 ||
							iSector == 1
							) iTimes = 10;
					m_lTime = System.currentTimeMillis();
				}
				SendEvent(iTimes);
			}
			return iTimes;
		}

		protected boolean isRelevantAction(MotionControlBase.MotionVector v)
		{
			// Counts only move actions (0), and only while no word is being edited.
			return v.getActionResume() == 0 && !m_RalveNex.m_IWPCB.isEditingAWord();
		}

		@Override
		public boolean Set(MotionControlBase.MotionVector v) 
		{
			boolean bReturned = false;
			if (isRelevantAction(v)) {
				// Only the first accepted vector is kept. Later calls while active still return
				// true but leave the current vector and implementation as they are.
				if (isLegalSector()) {
					bReturned = true;
					if (m_Vector == null) {
						m_Vector = v;
						m_ICurrentImplementation = new DefaultImplementer();
					}
				}
			}
			return bReturned;
		}

		@Override
		public void run() 
		{
			if ( isActive() )
			{
				try
				{
					m_ICurrentImplementation.run();
				}
				catch(Exception e)
				{
					if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.exception","301 Message = "+e.getMessage());
				}
			}
		}

		@Override
		public boolean isActive() 
		{
			return m_Vector != null && m_ICurrentImplementation != null;
		}

		@Override
		public IScheduledMotionJob getDelegate() 
		{
			return null;
		}
		
		boolean isLegalSector()
		{
			int iSector = m_RalveNex.m_IMotionProcessor.sector();
			return iSector != 0;
		}

		private void Reset()
		{
			m_Vector = null;
			m_ICurrentImplementation = null;
		}

		@Override
		public boolean Motion()
		{
			boolean bReturned = false;
			if ( m_Vector != null )
			{
				if ( isLegalSector() )
				{
					try
					{
						// action resume: -1 press, 0 move, 1 release
						switch (m_Vector.getActionResume())
						{
							case -1: bReturned = m_ICurrentImplementation.Press(m_Vector); break;
							case 0: bReturned = m_ICurrentImplementation.Move(m_Vector); break;
							case 1	: bReturned = m_ICurrentImplementation.Release(m_Vector); break;
						}
					}
					catch(Exception e)
					{
						if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.exception","302 Message = "+e.getMessage());
						Reset();
					}
				}
				else
				{
					Reset();
					bReturned = false;
				}
			}
			else
			{
				Reset();
			}
			return bReturned;
		}
	}

		@inject_auto
		SkScreenManager m_ScreenManager = null;
		boolean m_bInitialDsiplay = false;
		boolean sm_bInit;
		int iCount;
		boolean m_bActThisOnDraw;
		
	
	class PopupAsync
	{
		Handler m_Handler = new Handler();
		int m_Attempts = 0;
		int m_iOperation = 0;
		boolean m_bDlgShown = false;
		ArrayList<Runnable> mQ = new ArrayList<Runnable>();
		
		void SessionReset()
		{
			// FunctionalReset keeps m_bDlgShown; only a session reset clears it.
			FunctionalReset();
			m_bDlgShown = false;
			mQ.clear();
		}
		
		void FunctionalReset()
		{
			m_Attempts = 0;
			m_iOperation = 0;
			mQ.clear();
		}
	}
	
	class PostInitView implements Runnable
	{
		View mV;
		PostInitView(View v)
		{
			mV = v;
		}
		@Override
		public void run() 
		{
		}
	}
	
	static class backToLetters implements Runnable
	{
		UIState uiState;
		backToLetters(UIState uiS)
		{
			uiState = uiS;
		}

		@Override
		public void run()
		{
			uiState.setMode(UIState.mode.letters);
			uiState.setCase(UIState.l_case.lower);
			UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
			try
			{
				// Views are invalidated even if the rebuild throws.
				uiBuilder.Rebuild();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			View [] lViews = SKApplication.getInstance().getUIStateBuilder().getViews();
			for(View aView : lViews)
			{
				aView.invalidate();
			}
		}
		
	}
	
	class PosponedComposingRegionInspect implements Runnable
	{
		private boolean m_bForget;
		
		PosponedComposingRegionInspect(boolean bForget)
		{
			m_bForget = bForget;
		}
		@Override
		public void run()
		{
			// The same flag drives both arguments.
			m_observerText.restoreState(m_bForget,m_bForget);
		}
	}
	
	class FalseToggle implements Runnable
	{
		int mCount = 1;
		Handler m_Handler = new Handler();
		@Override
		public void run() {
			m_ScreenManager.ToggleShowKeyboard();
			// Toggles right away, then once more after 200 ms. Clearing mCount stops the second
			// run from posting again, so this instance only toggles once if it is reused later.
			if ( mCount == 1 )
			{
				mCount = 0;
				m_Handler.postDelayed(this,200);
			}
		}
	}
	
	class ScreenSizeControl
	{
		boolean bGrid = false;
		int iDspH = UrgentSharedData.sm_iDisplayHeight;
		int iDspW = UrgentSharedData.sm_iDisplayWidth;
		
		boolean compare_reniew()
		{
			// True when the display size has not changed since the last call. The first call
			// compares against the size at construction. The current size is stored either way.
			boolean bReturned = iDspH == UrgentSharedData.sm_iDisplayHeight && iDspW == UrgentSharedData.sm_iDisplayWidth;
			iDspH = UrgentSharedData.sm_iDisplayHeight;
			iDspW = UrgentSharedData.sm_iDisplayWidth;
			return bReturned;
		}
	}
	
	class onActionButtonClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			getCurrentInputConnection();
			RemoteTextConnector remoteText = RemoteTextConnector.getInstance();
			remoteText.doEditorAction();
		}
	}
	
	

		
		interface IPrintngDecoration
		{
			public boolean Print(String s,InputConnection ic, boolean bsTwice);
		}
		
		interface IPrintDecorationSetting
		{
			public void set(char [] chars);
		}
		
		class DeleteAfterComplete implements IPrintngDecoration,IPrintDecorationSetting
		{
			char alerted [] = {'.',',','!','?','}',')',']',':'};
		
			public void set(char []chars)
			{
				// Replaces the list by reference; later changes to the passed array affect
				// matching.
				alerted = chars;
			}
		
			boolean alertedCase(String s)
			{
				boolean bC1 = false; 
				char c = s.charAt(0);
				bC1 = Character.isLetter(c) || Character.isDigit(c);
				boolean bC2 = 
						bC1 && s != null && s.length() == 2 && !bC1 && s.charAt(1) == ' ';
				return bC2;
			}
		
			@Override
			public boolean Print(String s,InputConnection ic, boolean bsTwice)
			{
				boolean bReturned = false;
				// s must be non-empty. The delete fires only when the first character is an
				// alerted one and is either alone or followed by a space. It sends one DEL, or two
				// when bsTwice is set.
				char c = s.charAt(0);
				for(int iC = 0, len = alerted.length ;iC < len ; iC++)
				{
					if ( alerted[iC] == c )
					{
						if ( s.length() <= 1 || s.charAt(1) == ' ' )
						{
							bReturned = true;
							if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.buffer",CoreFacade.DEBUG_PRINT.Format("Print->[%s]",s));
							KeyEvent ke = new KeyEvent(KeyEvent.ACTION_MULTIPLE,KeyEvent.KEYCODE_DEL);
							ic.sendKeyEvent(ke);
							if ( bsTwice ) ic.sendKeyEvent(ke);
							try
							{
								// Blocks the calling thread for 50 ms after the delete.
								Thread.sleep(50);
							}
							catch(InterruptedException i)
							{
								if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.buffer",CoreFacade.DEBUG_PRINT.Format("{Ex}Print->[%s]",i.getMessage()));
							}
							break;
						}
					}
				}
				return bReturned;
			}
		}

		class RestoreAndAdaptingJobs implements Runnable
		{
			@Override
			public void run()
			{
				TryRestoreWordRendering();
				TryRestoreAddWordDld();
			}
			
		}
		
		class RunCreatingWordsLayout implements Runnable
		{
			ViewGroup m_layout = null; 
			RunCreatingWordsLayout(ViewGroup viewGroup )
			{
				m_layout = viewGroup;
			}
			
			public void run() 
			{			
				HorizontalScrollView m_scrollView = (HorizontalScrollView)m_layout.findViewById(R.id.words_view_scroll_view);  
				m_scrollView.setScrollBarStyle(HorizontalScrollView.SCROLLBARS_INSIDE_OVERLAY);
				m_scrollView.setHorizontalScrollBarEnabled(false);
				m_scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}
		
		
		class SetLayerScheduler implements Runnable
		{
			int iLayer = 0;
			boolean m_bState = false;
			SetLayerScheduler(int iLayer,boolean m_bState)
			{
				this.iLayer = iLayer;
				this.m_bState = m_bState;
			}
			
			
			@Override
			public void run() 
			{
				// The temporary layer flag is cleared before the layer changes.
				UrgentSharedData.sm_StateDescription.setTempLalyerChange(false);
				WrapChangeLayer(iLayer,0,"SetLayerScheduler");
				UrgentSharedData.sm_ViewCollection.setInvalidate();
			}
			
		}
		
		class SetLettersLayerScheculer implements Runnable
		{
			int m_iToRestore;
			SetLettersLayerScheculer(int iRestore)
			{
				m_iToRestore = iRestore;
			}
			@Override
			public void run() 
			{
				UrgentSharedData.sm_StateDescription.m_iLettersLayer = m_iToRestore;
				if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.trace",CoreFacade.DEBUG_PRINT.Format("SetLettersLayerScheduler RestoreLetters layer->[%d]",UrgentSharedData.sm_StateDescription.m_iLettersLayer));
				try
				{
					// An exception here is only logged. The letters layer stays restored, and
					// views are still invalidated.
					UrgentSharedData.INTERFACES.m_IWPCB.setPreciseForRole(2,false);
				}
				catch(Exception e)
				{
					if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.exception","180 Message = "+e.getMessage());
					if ( CoreFacade.DEBUG_PRINT.USE_LOG ) CLog.d("debug.trace",CoreFacade.DEBUG_PRINT.Format("Exception 1 in SetLettersLayerScheduler"));
				}
				UrgentSharedData.sm_ViewCollection.setInvalidate();
			}
		}
		
		class LanguageSelected implements LangDialog.ILanguageSet
		{
			@Override
			public void done() {
				settingChanged(UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage, true);
				SetLangFlag();
			}
		}
		
		class ColorPickerRunner implements Runnable
		{
			Handler m_handler = new Handler();

			@Override
			public void run() {
				implementColorPickerRequest();
			}
			
			void trig()
			{
				// Runs 50 ms later on the thread whose looper this handler was created with.
				m_handler.postDelayed(this,50);
			}
		}
		
		class PutSymbolScheduler implements Runnable
		{
			String symbol;
			PutSymbolScheduler(String sym)
			{
				symbol = sym;
			}
			
			@Override
			public void run() 
			{
				// An empty symbol is ignored; only the first character is inserted.
				if ( symbol.length() != 0 )
				{
					m_RalveNex.ProcessResponse(UrgentSharedData.INTERFACES.m_IWPCB.insertSpecialchar(symbol.charAt(0)));
				}
			}
			
		}
		
		class WordViewWatchDog implements Runnable
		{
			boolean state = false;
			long startTime = System.currentTimeMillis();
			final long delay = 200;
			MotionControlBase.MotionVector observer = null;
			
			
			WordViewWatchDog()
			{
			}

			@Override
			public void run() 
			{
				// The state becomes true only if the observed vector stays in its own sector 0 for
				// more than 200 ms. Leaving sector 0 earlier stops watching without setting it.
				if ( observer != null )
				{
					if ( observer.getOwnSector() == 0 )
					{
						if ( System.currentTimeMillis() - startTime > delay )
						{
							state = true;
							observer = null;
						}
					}
					else
					{
						observer = null;
					}
				}
			}
			
			void Set(MotionControlBase.MotionVector v)
			{
				observer = v;
				startTime = System.currentTimeMillis();
				state = false;
			}
			/**
			 * Returns the state at the time of the call and clears it, so each detection is
			 * reported once.
			 */
			boolean Reset()
			{
				observer = null;
				boolean old = state;
				state = false;
				return old;
			}
			
		}
	
	
}
