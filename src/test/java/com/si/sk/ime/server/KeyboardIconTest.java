package com.si.sk.ime.server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.ImageView;

import com.si.sk.ime.server.keyhandlers.ISoftKeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeyboardIconTest {

	/**
	 * The keys' iconize event turns the shown keyboard into its icon, which shows its image.
	 */
	@Test
	public void iconizeShowsTheIconWithItsImage() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		ISoftKeyEvent events = ReflectionHelpers.getField(ReflectionHelpers.getField(session.key(1), "m_IProcessor"), "m_IEvents");
		events.iconize();
		ImeSession.idle();

		SkScreenManager screens = session.m_ime.m_ScreenManager;
		assertTrue(screens.isPopupViewShown(SkScreenManager.ICON__VIEW));
		assertNotNull(((ImageView) screens.getPopupView(SkScreenManager.ICON__VIEW)).getDrawable());
	}
}
