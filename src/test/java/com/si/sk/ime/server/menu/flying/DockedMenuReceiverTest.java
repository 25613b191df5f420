package com.si.sk.ime.server.menu.flying;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The docked hot menu listens for menu commands while it lives, and no longer once it is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class DockedMenuReceiverTest {

	@Test
	public void aDestroyedMenuNoLongerListens() {
		Intent command = new Intent("action.menu");
		ActivityController<DockedMenuActivity> menu = Robolectric.buildActivity(DockedMenuActivity.class,
				new Intent().putExtra("target.server", "org.example.notes")).setup();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(command).size());

		menu.pause().stop().destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(command).size());
	}
}
