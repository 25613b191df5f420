package com.si.sk.ime.server;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.si.sk.ime.server.states.UIStateBuilder;
import com.si.sk.ime.server.states.ViewSK;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The input method as Android runs it for one editor: the service is created and bound, and its
 * InputMethod gets what the system gives it: the window token, the editor's binding, startInput,
 * and the show and hide requests (showSoftInputWithToken; an input method calling showSoftInput on
 * itself is ignored). Taps go to the key views of the shown keyboard.
 */
public class ImeSession
{
	static final int KEY_SPACE = 6;
	static final int[] LETTER_KEYS = { 1, 2, 3, 4, 0, 7 };

	final Activity m_activity;
	public final EditText m_edit;
	final EditorInfo m_info = new EditorInfo();
	final ServiceController<AdaptingController> m_controller;
	final AdaptingController m_ime;
	final InputMethod m_im;
	InputConnection m_ic;

	public ImeSession(int inputType)
	{
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		m_activity = activity.get();
		m_edit = new EditText(m_activity);
		m_edit.setInputType(inputType);
		m_activity.setContentView(m_edit);
		// The editor the system binds has the focus in a focused window, where key events reach it.
		m_edit.requestFocus();
		activity.windowFocusChanged(true);

		m_controller = Robolectric.buildService(AdaptingController.class).create().bind();
		m_ime = m_controller.get();
		m_im = AdaptingController.sm_InputMethodInterface;

		IBinder token = new Binder();
		try {
			m_im.attachToken(token);
		} catch (IllegalStateException e) {
			// Robolectric's window manager attaches no window context to a display area, so
			// InputMethodImpl.attachToken stops there; the window takes the token as it would next.
			ReflectionHelpers.callInstanceMethod(m_ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
			ReflectionHelpers.setField(m_ime, "mToken", token);
		}
	}

	/**
	 * Binds the editor, creates the input view, starts input and shows the keyboard.
	 */
	public View start()
	{
		m_ic = m_edit.onCreateInputConnection(m_info);
		m_info.packageName = m_activity.getPackageName();
		m_im.bindInput(new InputBinding(m_ic, new Binder(), Process.myUid(), Process.myPid()));
		View input = m_ime.onCreateInputView();
		m_im.startInput(m_ic, m_info);
		m_im.showSoftInputWithToken(InputMethod.SHOW_EXPLICIT, null, new Binder(), null);
		idle();
		return input;
	}

	void finish()
	{
		m_im.hideSoftInputWithToken(0, null, new Binder(), null);
		m_ime.onFinishInput();
		m_im.unbindInput();
		idle();
	}

	UIStateBuilder builder()
	{
		return SKApplication.getInstance().getUIStateBuilder();
	}

	View key(int id)
	{
		return builder().getKeyViewByTag(String.valueOf(id));
	}

	/**
	 * A touch on the key at x held for holdMs, then 300 ms for the jobs the keys post.
	 */
	void tap(int id, float x, long holdMs)
	{
		View v = key(id);
		float y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (holdMs > 0)
			ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	public void tap(int id)
	{
		tap(id, 1, 0);
	}

	/**
	 * Each letter a touch on the key that shows it, at the letter's place across the key; a blank
	 * the space key.
	 */
	void type(String text)
	{
		for (char c : text.toCharArray()) {
			if (c == ' ') {
				tap(KEY_SPACE);
				continue;
			}
			for (int id : LETTER_KEYS) {
				String symbols = ((ViewSK) key(id)).getSymbolString().toLowerCase();
				int i = symbols.indexOf(Character.toLowerCase(c));
				if (i >= 0) {
					tap(id, key(id).getWidth() * (i + 0.5f) / symbols.length(), 0);
					break;
				}
			}
		}
	}

	/**
	 * Opens the size menu by the size key (17) and picks the option of that id.
	 */
	void pickSize(int optionId)
	{
		tap(17);
		m_ime.m_ScreenManager.getPopupView("keyboard.size.menu").findViewById(optionId).performClick();
		idle();
	}

	/**
	 * A slide from the center of the key by dx, dy (a key gesture), then 300 ms.
	 */
	void slide(int id, float dx, float dy)
	{
		View v = key(id);
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	static void idle()
	{
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}
}
