package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import com.si.sk.ime.server.states.UIState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardNumberPadTest {

	@Test
	public void numericEditorGetsTheNumberPad() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_NUMBER);
		session.start();

		assertEquals(UIState.mode.numpad1, session.builder().getUiState().getMode());
		session.tap(11);
		assertEquals("1", session.m_edit.getText().toString());
	}
}
