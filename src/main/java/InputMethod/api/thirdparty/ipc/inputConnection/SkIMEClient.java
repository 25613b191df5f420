/*
 * Links an activity to this app's own input method through a hidden edit view. ConnectActivity
 * attaches the view and records the listener; once the view reaches its window, State selects the
 * input method whose package matches the app and passes the connection to Ready. Connect then
 * forces the soft input up and sends the app key as a private command. Replies pass through one
 * static dispatcher: end-session text triggers away and Dismiss, motion text goes to IMotionEvent,
 * the rest to the listener set by listenWorkflowEvents. All state is static, so one activity is
 * served at a time.
 */
package InputMethod.api.thirdparty.ipc.inputConnection;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import InputMethod.api.thirdparty.ipc.inputConnection.stub.Utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.si.sk.ime.server.CLog;

import java.util.List;

public class SkIMEClient {
	
	static SkIMEConnection m_Connection = new SkIMEConnection();


	public static void ConnectActivity(Activity act, IIMELifeTimeEvent event) {
		sm_State.m_IEvent = event;
		sm_State.AttachFakeView(act, event);
		// The Handler binds to the calling thread's looper, and Connect posts to it, so
		// ConnectActivity must run before Connect.
		sm_State.m_Sync = new Handler();
	}
	
	static ITextTransmissionDispatcher sm_InputDispatcher = new ITextTransmissionDispatcher();
	
	
	
	/**
	 * Holds the two listeners set by listenWorkflowEvents; a null listener drops that kind of
	 * event.
	 */
	static class ITextTransmissionDispatcher implements ITextTransmission {
		IMotionEvent m_IMotionEvent;
		ITextTransmission m_Transmitter;
		
		public void onCompoisingtext(CharSequence text) {
			try {
				// An end-session message dismisses the session without stopping here: the same
				// text is still tried as a motion event and passed to the transmitter.
				if (Utilities.isEndSession(text)) {
					sm_State.m_IEvent.away();
					m_Connection.Dismiss();
				}
				Utilities.MotionEvent data = new Utilities.MotionEvent();
				if (Utilities.TryMotionEvent(text, data)) {
					if (m_IMotionEvent != null) {
						m_IMotionEvent.MotionEvent(data.m_iEvent, data.m_iX, data.m_iY, data.m_fDist, data.m_fAng, data.m_iSector);
					}
				}
				if(m_Transmitter != null) {
					m_Transmitter.onCompoisingtext(text);
				}
				CLog.d("debug.ic.remote", "composing="+text);
			} catch(Exception ex) {
				CLog.d("debug.exception", "554 Message = "+ex.getMessage());
			}
		}

		@Override
		public void finishComposingText() {
			CLog.d("debug.ic.remote", "finish composing=");
			// A null transmitter drops the event.
			if(m_Transmitter != null) {
				m_Transmitter.finishComposingText();
			}
		}

		@Override
		public CharSequence commit(CharSequence text) {
			// Returns null when the text was consumed as an end-session or motion message, else
			// the input unchanged after passing it to the transmitter.
			if (Utilities.isEndSession(text)) {
				sm_State.m_IEvent.away();
				m_Connection.Dismiss();
				text = null;
			} else {
				Utilities.MotionEvent data = new Utilities.MotionEvent();
				if (Utilities.TryMotionEvent(text, data)) {
					if(m_IMotionEvent != null) {
						m_IMotionEvent.MotionEvent(data.m_iEvent, data.m_iX, data.m_iY, data.m_fDist, data.m_fAng,
								data.m_iSector);
					}
					text = null;
				} else if(m_Transmitter != null) {
					m_Transmitter.commit(text);
				}
			}
			return text;
		}

		@Override
		public void sendKey(KeyEvent down) {
			// Only the release of KEYCODE_BREAK is acted on, ending the session; every other key
			// event stops here.
			if (down.getAction() == KeyEvent.ACTION_UP &&
					down.getKeyCode() == KeyEvent.KEYCODE_BREAK) {
				sm_State.m_IEvent.away();
				m_Connection.Dismiss();
			}
		}
	}
 
	private static class State implements IWindowReady {

		public Context m_Ctx;
		Window m_window;
		
		Handler m_Sync;
		FakeInputView m_Fake;
	
		IIMELifeTimeEvent m_IEvent;
		InputMethodManager m_imm;

		Context m_ctx;
		
		void AttachFakeView(Activity activity, IIMELifeTimeEvent event) {
			// A view left in another activity's window is removed first; reset must run while
			// m_window still refers to that old window, so it precedes the reassignment.
			if(m_Fake != null && m_window != activity.getWindow()) {
				reset();
			}
			m_window = activity.getWindow();
			ViewGroup decor = (ViewGroup)m_window.getDecorView();
			// An existing fake view in this window is reused. The dispatcher and the
			// InputMethodManager are still rebound to this activity.
			if(m_Fake ==null) {
				m_Fake = new FakeInputView(activity, decor, this);
			}
			m_Fake.getIC().setTextEvents(sm_InputDispatcher);
			m_ctx = activity;
			m_imm = (InputMethodManager)activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		}

		public void reset() {
			if(m_Fake != null) {
				ViewGroup vg = (ViewGroup)m_window.getDecorView();
				FakeInputView fake = m_Fake;
				// Cleared before removeView because removal calls onDetached, which dismisses only
				// when m_Fake is set; clearing first keeps reset from re-entering Dismiss.
				m_Fake = null;
				vg.removeView(fake);
			}
		
		}

		@Override
		public void ready() {
			String sID = null;
			List<InputMethodInfo> list = m_imm.getInputMethodList();
			int len = list.size();
			// Stops at the first input method whose package equals the app's; with an empty list
			// sID stays null and Ready is never called.
			for(int i = 0; i < len; i++ ) {
				InputMethodInfo imf = list.get(i);
				sID = imf.getId();
				if(imf.getPackageName().equalsIgnoreCase(AppContextHolder.get().getPackageName())) {
					break;
				}
			}
			if(sID != null) {
				m_imm.setInputMethod(m_Fake.getWindowToken(), sID);
				m_IEvent.Ready(m_Connection);
			}
		}

		@Override
		public void onDetached() {
			// A detach not caused by reset still finds m_Fake set, so the input method is told the
			// session ended.
			if(m_Fake != null) {
				m_Connection.Dismiss();
			}
			m_Fake = null;
		}
	}
	//
	// IME life/time connection point
	//
	private static class SkIMEConnection implements ISkIMEConnection {
		
		@Override
		public void Connect(String sKey) {
			// Runs ConnectSync on the handler's thread instead of the caller's.
			sm_State.m_Sync.post(new ConnectSync(sKey));
		}

		@Override
		public void ConnectNoUI(String sKey) {
			sm_State.m_imm.showSoftInput(sm_State.m_Fake, InputMethodManager.SHOW_FORCED);
			Bundle bundle = new Bundle();
			bundle.putString(Utilities.COMMAND_ADAPT_APP_KEY, sKey);  // Set app key
			bundle.putInt(Utilities.COMMAND_ADAPT_UI_STATE_KEY, 1); // UI state
			sm_State.m_imm.sendAppPrivateCommand(sm_State.m_Fake, Utilities.COMMAND_ADAPT, bundle);
		}
		@Override
		public void TransmitMotionEvent(int iEvent, int iX, int iY)
		{
		
		}
		@Override
		public void setTextToEdit(String sText) {
		}
		@Override
		public void Dismiss() {
			Bundle b = new Bundle();
			b.putString(Utilities.COMMAND_SESSION_END_COOKIE_KEY, "cookie");
			// Needs a live fake view: both requests use m_Fake before reset clears it.
			sm_State.m_imm.sendAppPrivateCommand(sm_State.m_Fake, Utilities.COMMAND_END_SESSION, b);
			sm_State.m_imm.hideSoftInputFromInputMethod(sm_State.m_Fake.getWindowToken(), 0);
			sm_State.reset();
		}
		@Override
		public void UIOff() {
		
			Bundle b = new Bundle();
			b.putString(Utilities.COMMAND_SESSION_END_COOKIE_KEY, "cookie");
			// Unlike Dismiss, the soft input is not asked to hide; only this command is sent
			// before the view is removed.
			sm_State.m_imm.sendAppPrivateCommand(sm_State.m_Fake, Utilities.COMMAND_HIDE_UI, b);
			
			sm_State.reset();
		}
		
		@Override
		public void UIUp(int iR) {
		
		}
		@Override
		public void UIDown(int iR) {
		
		}

		@Override
		public void listenWorkflowEvents(ITextTransmission transmitter, IMotionEvent motionEvent) {
			sm_InputDispatcher.m_IMotionEvent = motionEvent;
			sm_InputDispatcher.m_Transmitter = transmitter;
		}

		@Override
		public void ShowUI() {
			Bundle b  = new Bundle();
			sm_State.m_imm.sendAppPrivateCommand(sm_State.m_Fake, Utilities.COMMAND_RESTORE_UI, b);
		}

		class ConnectSync implements Runnable {
			String sKey;
			ConnectSync(String key) {
				sKey = key;
			}
		
			@Override
			public void run() {
				sm_State.m_imm.showSoftInput(sm_State.m_Fake, InputMethodManager.SHOW_FORCED);
				Bundle bundle = new Bundle();
				bundle.putString(Utilities.COMMAND_ADAPT_APP_KEY, sKey);  // Set app key
				bundle.putInt(Utilities.COMMAND_ADAPT_UI_STATE_KEY, 1); // UI state
				sm_State.m_imm.sendAppPrivateCommand(sm_State.m_Fake, Utilities.COMMAND_ADAPT, bundle);
			}
		}
	}

	/**
	 * Declared last but set with the other static fields at class load, before any method can use
	 * it.
	 */
	static State sm_State = new State();
}
