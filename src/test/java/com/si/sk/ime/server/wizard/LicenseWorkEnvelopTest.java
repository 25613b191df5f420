package com.si.sk.ime.server.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.WebGrantsController;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseWorkEnvelopTest {

	@Test
	public void forcedLicenceOpensTheLicenceScreenAndTakesItsAnswer()
	{
		Application app = RuntimeEnvironment.getApplication();
		new LicenseWorkEnvelop().BeginLicenceScheduling(app, null, true);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LicenseScreenActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("intent_mode", started.getAction());
		assertEquals(2, started.getIntExtra("main.state", -1));

		app.sendBroadcast(new Intent(LicenseWorkEnvelop.LICENSE_ACTION).setPackage(app.getPackageName()).putExtra("agreed", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase()
				.getBool(UrgentSharedData.GRANTS.class, WebGrantsController.LICENSE_AGREED, false));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("terms_accepted", false));
		// the answer is taken once: the popup's receiver is gone; the action still reaches the
		// manifest's receiver
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(new Intent(LicenseWorkEnvelop.LICENSE_ACTION));
		assertEquals(1, receivers.size());
		assertTrue(receivers.get(0) instanceof LicenseWorkEnvelop);
	}
}
