package com.si.sk.ime.server;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BackspaceRepeatTest {

	@Test
	public void heldBackspaceRepeatsAndARapidRunErasesWholeWords() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.m_edit.setText("one two three four five six seven eight nine ten");
		session.m_edit.setSelection(session.m_edit.length());
		session.start();
		Editable text = session.m_edit.getText();
		int before = text.length();

		// held: the repeat timer erases a symbol every 70 ms after 600 ms
		View key = session.key(5);
		long t = SystemClock.uptimeMillis();
		key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, key.getHeight() / 2f, 0));
		Thread.sleep(1000);
		ImeSession.idle();
		key.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, key.getHeight() / 2f, 0));
		ImeSession.idle();
		assertTrue(text.toString(), text.length() < before - 2);
		Thread.sleep(300);
		ImeSession.idle();
		int afterHold = text.length();

		// taps 50 ms apart: past the per-symbol limit each one erases a word or a run of blanks
		for (int i = 0; i < 16; i++) {
			t = SystemClock.uptimeMillis();
			key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, key.getHeight() / 2f, 0));
			key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, key.getHeight() / 2f, 0));
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		assertTrue(text.toString(), afterHold - text.length() > 16);
	}
}
