package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RaiseWordTest {

	/**
	 * The third candidate raised by the renderer's callback and the confirmation after a word comes
	 * right after the typed letters the next time the same keys are typed, after another word.
	 */
	@Test
	public void aRaisedCandidateComesBeforeTheOthersForTheSameKeys() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();

		session.tap(4);
		session.tap(6);
		session.tap(1);
		session.tap(4);
		session.tap(1);
		WordsViewRenderer renderer = session.m_ime.m_WordsRenderer;
		String third = renderer.tv3.getText().toString();
		assertNotEquals(renderer.tv2.getText().toString(), third);
		assertFalse(third.isEmpty());
		renderer.m_callback.riseWord2Top(third);
		ImeSession.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertDialog);
		assertTrue(dialog.isShowing());
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ImeSession.idle();

		session.tap(6);
		session.tap(1);
		session.tap(4);
		session.tap(1);
		assertEquals(third.toLowerCase(), renderer.tv2.getText().toString().toLowerCase());
	}
}
