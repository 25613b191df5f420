package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeTypingTest {

	/**
	 * A finger put on key 1 (qwert) and slid over to key 4 (hjkl) types one word from the keys it
	 * crossed, as a swipe: "to", composing, from a single touch; a word tapped after it comes out
	 * as tapped.
	 */
	@Test
	public void slideFromKeyToKeyComposesAWord() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		// The keys join the swipe zones when they draw, as the keyboard window does when shown.
		View root = session.key(1).getRootView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));

		View from = session.key(1);
		View to = session.key(4);
		int[] a = new int[2];
		int[] b = new int[2];
		from.getLocationOnScreen(a);
		to.getLocationOnScreen(b);
		float x0 = from.getWidth() / 2f, y0 = from.getHeight() / 2f;
		float dx = b[0] + to.getWidth() / 2f - a[0] - x0, dy = b[1] + to.getHeight() / 2f - a[1] - y0;
		long t = SystemClock.uptimeMillis();
		from.dispatchTouchEvent(obtain(t, t, MotionEvent.ACTION_DOWN, a[0] + x0, a[1] + y0, x0, y0));
		for (int i = 1; i <= 20; i++) {
			float f = i / 20f;
			from.dispatchTouchEvent(obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, a[0] + x0 + f * dx, a[1] + y0 + f * dy, x0 + f * dx, y0 + f * dy));
		}
		from.dispatchTouchEvent(obtain(t, t + 220, MotionEvent.ACTION_UP, a[0] + x0 + dx, a[1] + y0 + dy, x0 + dx, y0 + dy));
		ImeSession.idle();

		Editable text = session.m_edit.getText();
		assertEquals("to", text.toString().toLowerCase());
		assertTrue(BaseInputConnection.getComposingSpanStart(text) >= 0);
		// the slide leaves no press behind: the next tapped word comes out as tapped
		session.type(" house");
		assertEquals("to house", text.toString().toLowerCase());
	}

	private static MotionEvent obtain(long down, long t, int action, float rawX, float rawY, float x, float y)
	{
		MotionEvent e = MotionEvent.obtain(down, t, action, rawX, rawY, 0);
		e.setLocation(x, y);
		return e;
	}
}
