package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import com.si.sk.ime.server.states.UIState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The keyboard's modes as the keys switch them: letters, the symbol pages, emoticons.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardModesTest {

	static final int KEY_ENTER = 11;
	static final int KEY_SYMBOLS = 13;
	static final int KEY_SHIFT = 16;

	UIState state(ImeSession session) {
		return session.builder().getUiState();
	}

	@Test
	public void symbolPagesEmoticonsAndBackToLetters() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();

		session.tap(KEY_SYMBOLS);
		assertEquals(UIState.mode.special1, state(session).getMode());
		session.tap(KEY_SHIFT);
		assertEquals(UIState.mode.special2, state(session).getMode());
		session.tap(KEY_SHIFT);
		assertEquals(UIState.mode.special1, state(session).getMode());
		session.tap(KEY_SYMBOLS);
		assertEquals(UIState.mode.letters, state(session).getMode());

		session.tap(KEY_ENTER, 1, 700);
		assertEquals(UIState.mode.emoticons, state(session).getMode());
		session.tap(KEY_SYMBOLS);
		assertEquals(UIState.mode.letters, state(session).getMode());
	}
}
