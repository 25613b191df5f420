package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.si.sk.ime.server.additional.SKScrollView;
import com.sk.ime.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The skin chooser: a long press on the symbols key opens the colour picker, and scrolling its skin
 * list under a finger makes the skin at the list's centre the keyboard's picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinChooserTest {

	static final int KEY_SYMBOLS = 13;

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}

	@Test
	public void scrollingPicksSkin() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		session.tap(KEY_SYMBOLS, 1, 700);
		ImeSession.idle();

		assertNotNull(session.m_ime.m_colorPicker);
		View picker = session.m_ime.m_colorPicker.m_View;
		SKScrollView skins = (SKScrollView) picker.findViewById(R.id.skinSelector);
		picker.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		picker.layout(0, 0, 600, 100);
		int item = picker.findViewWithTag("skin_ks2s").getHeight();

		touch(skins, MotionEvent.ACTION_DOWN);
		// the second skin's upper half at the list's centre
		skins.scrollTo(0, item + item / 2 - skins.getHeight() / 2);
		touch(skins, MotionEvent.ACTION_UP);
		ImeSession.idle();

		assertEquals(R.drawable.skin_ks2s, UrgentSharedData.KeyColors.getPicture());
	}
}
