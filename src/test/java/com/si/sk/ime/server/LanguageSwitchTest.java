package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;

import com.sk.ime.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanguageSwitchTest {

	/**
	 * A slide to the left on the space key (its language gesture) opens the dialog: a flag per
	 * language, the current one marked, and "see more". Without imported languages "see more" asks
	 * the grants server first; its stand-in refuses, so the languages screen stays closed and the
	 * failure is shown.
	 */
	@Test
	public void theLanguageGestureOpensTheDialogAndSeeMoreAsksTheGrantsServer() throws Exception {
		RefusingGrantsServer server = new RefusingGrantsServer().start();
		try {
			ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
			session.start();
			session.slide(6, -40, 0);

			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof AlertDialog);
			assertTrue(dialog.isShowing());
			View current = null, seeMore = null;
			for (View v : dialog.getWindow().getDecorView().getTouchables()) {
				if ("1".equals(v.getTag(R.id.isCurrentLanguage_tag)))
					current = v;
				if ("SeeMore".equals(v.getTag(R.id.lang_sID_tag)))
					seeMore = v;
			}
			assertNotNull(current);
			assertEquals(UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.m_sID, current.getTag(R.id.lang_sID_tag));
			assertNotNull(seeMore);

			seeMore.performClick();
			for (int i = 0; i < 20 && ShadowToast.getLatestToast() == null; i++) {
				Thread.sleep(100);
				ImeSession.idle();
			}
			assertFalse(dialog.isShowing());
			assertNotNull(ShadowToast.getLatestToast());
			assertNull(Shadows.shadowOf(SKApplication.getInstance()).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}
}
