package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;

import com.si.sk.ime.server.keyhandlers.GenericKeyHandler;
import com.si.sk.ime.server.states.UIState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardSizeTest {

	static final String MENU = "keyboard.size.menu";

	/**
	 * The size key (17) opens the size menu; each option it shows switches the keyboard to its
	 * state (docking.orientation.split.size.tallness.visibility), rebuilt, and closes the menu;
	 * in each size with the letters/symbols key (13) that key switches to the symbols and back.
	 */
	@Test
	public void eachOptionOfTheSizeMenuFromTheSizeKeyChangesTheState() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		SkScreenManager screens = session.m_ime.m_ScreenManager;
		session.tap(17);
		assertTrue(screens.isPopupViewShown(MENU));

		String[][] options = {
				{"full_docked_high_visible", "docked.portrait.not_split.full.high.visible"},
				{"medium_high_visible", "free.portrait.not_split.medium.high.visible"},
				{"medium_low_visible", "free.portrait.not_split.medium.low.visible"},
				{"mini_low_visible", "free.portrait.not_split.mini.low.visible"},
				{"mini_high_visible", "free.portrait.not_split.mini.high.visible"},
				{"full_docked_low_visible", "docked.portrait.not_split.full.low.visible"},
				{"mini_low_invisible", "free.portrait.not_split.mini.low.invisible"},
				{"split_medium_invisible", "free.portrait.split.medium.low.invisible"},
				{"split_small_visible", "free.portrait.split.small.low.visible"}};
		for (String[] option : options) {
			if (!screens.isPopupViewShown(MENU)) {
				GenericKeyHandler.sm_MainCallback.BigSmallBarDown();
				GenericKeyHandler.sm_MainCallback.BigSmallBarUp();
				ImeSession.idle();
			}
			View view = screens.getPopupView(MENU).findViewById(
					session.m_ime.getResources().getIdentifier(option[0], "id", session.m_ime.getPackageName()));
			assertEquals(option[0], View.VISIBLE, view.getVisibility());
			assertTrue(view.performClick());
			ImeSession.idle();
			assertTrue(option[0], session.builder().getUiState().toString().endsWith(option[1]));
			assertFalse(screens.isPopupViewShown(MENU));
			assertTrue(session.key(1) != null);
			if (session.key(13) != null) {
				session.tap(13);
				assertEquals(option[0], UIState.mode.special1, session.builder().getUiState().getMode());
				session.tap(13);
				assertEquals(option[0], UIState.mode.letters, session.builder().getUiState().getMode());
			}
		}
	}
}
