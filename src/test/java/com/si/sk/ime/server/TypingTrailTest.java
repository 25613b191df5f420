package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.InputType;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import utils.reflected.ConfigModel;

@RunWith(RobolectricTestRunner.class)
public class TypingTrailTest {

	@Test
	public void backspaceOutsideAWordShowsTheTextBeforeTheCursorAboveTheKeyboard() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		Editable text = session.m_edit.getText();

		session.tap(1);
		session.tap(4);
		session.tap(6);
		session.tap(5);
		SkScreenManager screens = ConfigModel.getModelObjectRef(SkScreenManager.class).get();
		SkScreenManager.PopupHolder holder = screens.m_mapHolders.get(SkScreenManager.MAIN_WORD_FLAT_VIEW);
		assertTrue(holder.isShown());
		String shown = ((TextView) holder.m_contentView).getText().toString();
		assertTrue(shown, shown.startsWith(text.toString()));

		// A symbol erased by a backspace leaves the trail: the next one is shown alone.
		session.tap(10);
		session.tap(5);
		session.tap(10);
		assertEquals(".", ((TextView) holder.m_contentView).getText().toString());
	}
}
