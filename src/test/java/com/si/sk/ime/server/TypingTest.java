package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.InputType;
import android.view.inputmethod.BaseInputConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypingTest {

	@Test
	public void tappedLettersComposeAWordThatSpaceCommits() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();

		session.tap(1);
		session.tap(4);
		Editable text = session.m_edit.getText();
		assertTrue(text.toString(), text.length() > 0);
		assertTrue(BaseInputConnection.getComposingSpanStart(text) >= 0);

		session.tap(6);
		assertTrue(text.toString(), text.toString().endsWith(" "));
		assertEquals(-1, BaseInputConnection.getComposingSpanStart(text));

		// each word comes out as keyed: the letters of the word before are gone once space ends it
		String sentences = "the people in my family walk home i like to read a good book ";
		session.type(sentences);
		assertTrue(text.toString(), text.toString().endsWith(" " + sentences));
		// a word corrected to another of its length has one blank before it, as any other
		session.type("my sister will read ");
		assertTrue(text.toString(), text.toString().endsWith(" book my system will read "));
	}
}
