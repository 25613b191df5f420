package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;

import com.si.sk.ime.server.states.UIState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptingControllerTest {

	@Test
	public void inputMethodShowsTheLettersKeyboardAndCloses() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		View input = session.start();

		assertNotNull(input);
		assertTrue(session.m_ime.m_ScreenManager.isShowing());
		assertEquals(UIState.mode.letters, session.builder().getUiState().getMode());
		View key = session.key(1);
		assertNotNull(key.getWindowToken());
		assertTrue(key.isShown());

		session.finish();
		assertFalse(session.m_ime.m_ScreenManager.isShowing());
		session.m_controller.destroy();
	}
}
