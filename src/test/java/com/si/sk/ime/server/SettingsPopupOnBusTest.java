package com.si.sk.ime.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sk.ime.wearable.R;

import services.settings.SkConnector;

/**
 * The settings popup connected to the keyboard's bus shows the keyboard's settings and changes them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPopupOnBusTest
{
	@Test
	public void thePopupOnTheBusChangesTheKeyboardsSettings()
	{
		UrgentSharedData.BROADCAST.Connect(null);
		SkConnector popup = new SkConnector();
		UrgentSharedData.BROADCAST.sm_Gates.Connect(popup);
		UrgentSharedData.BROADCAST.sm_Gates.SystemLoaded();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		popup.Display(activity.getWindow().getDecorView());
		View panel = ShadowDialog.getLatestDialog().findViewById(R.id.tbSideBarUp).getRootView();
		ToggleButton sideBarUp = panel.findViewById(R.id.tbSideBarUp);
		assertFalse(sideBarUp.isChecked());
		sideBarUp.performClick();
		assertTrue(UrgentSharedData.SideBarUp);
		UrgentSharedData.BROADCAST.Disconnect();
	}
}
