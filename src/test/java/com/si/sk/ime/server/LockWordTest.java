package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.InputType;
import android.view.inputmethod.BaseInputConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockWordTest {

	/** A candidate locked through the renderer's callback becomes the word being composed. */
	@Test
	public void aLockedCandidateBecomesTheComposedWord() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();

		session.tap(1);
		session.tap(4);
		session.tap(1);
		WordsViewRenderer renderer = session.m_ime.m_WordsRenderer;
		String word = renderer.tv3.getText().toString();
		assertFalse(word.isEmpty());
		renderer.m_callback.setLockWord(word);
		ImeSession.idle();

		Editable text = session.m_edit.getText();
		int start = BaseInputConnection.getComposingSpanStart(text);
		assertTrue(text.toString(), start >= 0);
		assertEquals(word, text.subSequence(start, BaseInputConnection.getComposingSpanEnd(text)).toString());
	}
}
