package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.si.sk.ime.server.wizard.ShareActivity;
import com.sk.ime.wearable.R;

import services.settings.SkConnector;

/**
 * The settings popup the keyboard's bus serves shows the keyboard's settings, changes them and
 * opens the share screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPopupOnBusTest
{
	@Test
	public void thePopupOnTheBusChangesTheKeyboardsSettingsAndOpensTheShareScreen()
	{
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		View keyboard = session.start();
		SkConnector popup = (SkConnector) UrgentSharedData.BROADCAST.sm_Gates.queryInterface(SkConnector.class);
		popup.Display(keyboard);
		View panel = ShadowDialog.getLatestDialog().findViewById(R.id.tbSideBarUp).getRootView();
		ToggleButton sideBarUp = panel.findViewById(R.id.tbSideBarUp);
		assertFalse(sideBarUp.isChecked());
		sideBarUp.performClick();
		assertTrue(UrgentSharedData.SideBarUp);

		panel.findViewById(R.id.shareLayout).performClick();
		assertEquals(ShareActivity.class.getName(),
				shadowOf(SKApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
	}
}
