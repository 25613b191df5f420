package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.widget.TextView;

import com.sk.ime.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CandidatesTest {

	@Test
	public void typedKeysShowCandidatesAndATappedOneIsCommitted() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();

		session.tap(1);
		session.tap(4);
		session.tap(1);
		WordsViewRenderer renderer = session.m_ime.m_WordsRenderer;
		assertNotNull(renderer);
		assertFalse("no candidate shown for " + session.m_edit.getText(), renderer.tv1.getText().toString().isEmpty());
		// the second candidate differs from the composed word
		TextView first = renderer.tv2;
		String word = first.getText().toString();
		assertFalse(word.isEmpty());

		long t = SystemClock.uptimeMillis();
		first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
		ImeSession.idle();
		String text = session.m_edit.getText().toString();
		assertTrue(text + " / " + word, text.startsWith(word));
		assertEquals(-1, BaseInputConnection.getComposingSpanStart(session.m_edit.getText()));

		// the row is emptied: a touch on its cell inserts nothing
		assertEquals("", first.getText().toString());
		t = SystemClock.uptimeMillis();
		first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
		ImeSession.idle();
		assertEquals(text, session.m_edit.getText().toString());
	}
}
