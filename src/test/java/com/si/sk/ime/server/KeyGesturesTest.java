package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.si.sk.ime.server.states.UIState;
import com.sk.ime.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyGesturesTest {

	/**
	 * On the mini keyboard (from the size menu) the slides on its gesture key, the dot 10, act:
	 * a quick swipe types its symbol, up shows the gesture instructions, left the precise half
	 * keyboard, down the size menu, right makes the keyboard transparent.
	 */
	@Test
	public void theSlidesOnTheGestureKeyOfTheMiniKeyboardAct() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		SkScreenManager screens = session.m_ime.m_ScreenManager;
		session.pickSize(R.id.mini_low_visible);

		session.slide(10, 20, -20);
		assertEquals("?", session.m_edit.getText().toString());
		session.slide(10, 0, -40);
		assertTrue(screens.isPopupViewShown("key.gesture.instructions"));
		session.slide(10, 0, -40);
		session.slide(10, -40, 0);
		assertTrue(screens.isPopupViewShown("symbol.min.half.view"));
		session.slide(10, -40, 0);
		session.slide(10, 0, 40);
		assertTrue(screens.isPopupViewShown("keyboard.size.menu"));
		screens.hideView("keyboard.size.menu");
		session.slide(10, 40, 0);
		assertEquals(UIState.visibility.invisible, session.builder().getUiState().getVisibility());
	}
}
