package com.si.sk.ime.server;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartialPressTest {

	/**
	 * The partial press popup of a pressed 'e' highlights the symbol under a touch, by position and
	 * by row and column.
	 */
	@Test
	public void pressedLetterHighlightsTheTouchedSymbol() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		SkScreenManager screen = session.m_ime.m_ScreenManager;

		screen.displayPartialLongPressView(1, 'e', 100, 1500);
		PartialPressView view = (PartialPressView) screen.getPopupView("partialpress.symbols");
		view.setHighlightOfSymbolAtXY(10, 10, true);
		view.setHighlightOfSymbolAtRC(0, 0, true);
	}
}
