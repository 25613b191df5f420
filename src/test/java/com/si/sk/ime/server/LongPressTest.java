package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LongPressTest {

	/**
	 * With the "Long press keys" setting on, holding the middle of key 1 (qwert) on 'e' shows the
	 * symbols popup with the accents of 'e'.
	 */
	@Test
	public void heldLetterShowsItsAccentsAndSymbols() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		// The "Long press keys" setting, as the settings screen sets it.
		SKApplication.getInstance().m_bEnableLongPress = true;

		session.tap(1, session.key(1).getWidth() / 2f, 1500);
		LongPressView view = (LongPressView) session.m_ime.m_ScreenManager.getPopupView("longpress.symbols");
		assertNotNull(view);
		assertTrue(view.isShown());
		assertEquals("eèéêë", view.getAccents('e'));
		assertEquals("EÈÉÊË", view.getAccents('E'));
	}
}
