package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.si.sk.ime.server.keyhandlers.KeyHandlersBottomBar;
import com.sk.ime.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeyboardSplitTest {

	/**
	 * The split keyboard shows the function row as its bottom bar, whose keys are the bar's:
	 * comma types, and its size key opens the menu again. The bar stays from one split size to
	 * the other, and the size chosen comes back after the symbols.
	 */
	@Test
	public void theSplitKeyboardShowsTheBottomBarWhoseKeysAct() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		SkScreenManager screens = session.m_ime.m_ScreenManager;
		session.pickSize(R.id.split_medium_invisible);
		assertTrue(screens.isPopupViewShown("bottom.bar"));
		session.pickSize(R.id.split_small_visible);

		assertTrue(screens.isPopupViewShown("bottom.bar"));
		session.tap(13);
		session.tap(13);
		assertEquals("letters.upper.free.portrait.split.small.low.visible", session.builder().getUiState().toString());
		assertTrue(ReflectionHelpers.getField(session.key(8), "m_IProcessor") instanceof KeyHandlersBottomBar);
		session.tap(8);
		assertEquals(",", session.m_edit.getText().toString());
		session.tap(17);
		assertTrue(screens.isPopupViewShown(KeyboardSizeTest.MENU));
	}
}
