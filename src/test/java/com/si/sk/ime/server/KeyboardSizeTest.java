package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;

import com.si.sk.ime.server.keyhandlers.GenericKeyHandler;
import com.sk.ime.wearable.R;
import com.si.sk.ime.server.states.UIState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardSizeTest {

	/**
	 * The size key (17, "BigSmall") opens the size menu; its option offered in the watch
	 * configuration iconizes the keyboard: the mini, invisible state, rebuilt, and the menu closes.
	 */
	@Test
	public void sizeMenuOptionIconizesTheKeyboard() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();

		GenericKeyHandler.sm_MainCallback.BigSmallBarDown();
		GenericKeyHandler.sm_MainCallback.BigSmallBarUp();
		ImeSession.idle();
		SkScreenManager screens = session.m_ime.m_ScreenManager;
		assertTrue(screens.isPopupViewShown("keyboard.size.menu"));

		View option = screens.getPopupView("keyboard.size.menu").findViewById(R.id.mini_low_invisible);
		assertEquals(View.VISIBLE, option.getVisibility());
		assertTrue(option.performClick());
		ImeSession.idle();

		UIState state = session.builder().getUiState();
		assertEquals(UIState.size.mini, state.getSize());
		assertEquals(UIState.visibility.invisible, state.getVisibility());
		assertTrue(!screens.isPopupViewShown("keyboard.size.menu"));
		assertTrue(session.key(1) != null);
	}
}
