package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoPunctuationTest {

	@Test
	public void punctuationMovesBeforeTheBlankDoubleSpaceEndsASentenceAndTheNextWordIsCapital() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		Editable text = session.m_edit.getText();

		tap(session, 1, 4, 6, 8);
		assertEquals("To, ", text.toString());
		tap(session, 1, 4, 6, 10);
		assertEquals("To, to. ", text.toString());
		tap(session, 1, 4, 6, 6);
		assertEquals("To, to. To. ", text.toString());
		tap(session, 1);
		assertTrue(text.toString(), Character.isUpperCase(text.charAt(text.length() - 1)));
	}

	private static void tap(ImeSession session, int... keys) {
		for (int k : keys)
			session.tap(k);
	}
}
