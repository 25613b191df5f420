package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.ViewSK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The letter case of the keyboard and of the typed letters under shift and caps lock (a long
 * press on shift).
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardCaseTest {

	static final int KEY_ASDFG = 3;
	static final int KEY_SPACE = 6;
	static final int KEY_SHIFT = 16;

	static String symbols(ImeSession session) {
		return ((ViewSK) session.key(KEY_ASDFG)).getSymbolString();
	}

	@Test
	public void shiftCapitalizesTheNextLetterAndCapsLockStays() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		session.tap(KEY_ASDFG);
		// the capital of the sentence's start is used up: the keys show the lower case that follows
		assertEquals("asdfg", symbols(session));
		session.tap(KEY_SPACE);

		session.tap(KEY_SHIFT);
		assertEquals(UIState.l_case.upper, session.builder().getUiState().getCase());
		assertEquals("ASDFG", symbols(session));
		session.tap(KEY_ASDFG);
		session.tap(KEY_SPACE);
		assertEquals("A A ", session.m_edit.getText().toString());

		session.tap(KEY_SHIFT);
		session.tap(KEY_SHIFT);
		assertEquals(UIState.l_case.lower, session.builder().getUiState().getCase());
		assertEquals("asdfg", symbols(session));
		session.tap(KEY_ASDFG);
		session.tap(KEY_SPACE);
		assertEquals("A A a ", session.m_edit.getText().toString());

		// caps lock on: the keys show upper case at once
		session.tap(KEY_SHIFT, 1, 700);
		assertEquals("ASDFG", symbols(session));
		session.tap(KEY_ASDFG);
		session.tap(KEY_SPACE);
		session.tap(KEY_ASDFG);
		session.tap(KEY_SPACE);
		assertEquals("A A a A A ", session.m_edit.getText().toString());
		assertEquals("ASDFG", symbols(session));

		// caps lock off: the keys show lower case at once
		session.tap(KEY_SHIFT, 1, 700);
		assertEquals("asdfg", symbols(session));
		session.tap(KEY_ASDFG);
		assertEquals("asdfg", symbols(session));
		assertEquals("A A a A A a", session.m_edit.getText().toString());
	}
}
