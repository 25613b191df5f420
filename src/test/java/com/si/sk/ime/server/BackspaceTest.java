package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackspaceTest {

	@Test
	public void backspacesAfterACommittedWordDeleteTheSpaceThenItsLetters() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		Editable text = session.m_edit.getText();

		session.tap(1);
		session.tap(4);
		session.tap(6);
		String typed = text.toString();

		session.tap(5);
		assertEquals(typed.substring(0, typed.length() - 1), text.toString());
		session.tap(5);
		assertEquals(typed.substring(0, typed.length() - 2), text.toString());
	}
}
