package com.si.sk.ime.server.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;

import com.si.sk.ime.server.UrgentSharedData;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import RalveNex.com.CoreAdapter;
import RalveNex.com.CoreTesting;

/**
 * Without a network the import service takes the phone's contacts only; the sources it skipped
 * are tried again in an hour.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalizationOfflineTest
{
	@Test
	public void withoutNetworkOnlyContactsAreImportedAndTheRestRetriedInAnHour() throws Exception
	{
		CoreTesting.awaitCore();
		CoreAdapter adapter = CoreAdapter.getInstance(null);
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.buildContentProvider(PersonalizationTest.Contacts.class).create(ContactsContract.AUTHORITY);
		Robolectric.buildContentProvider(PersonalizationTest.Sms.class).create("sms");
		// the keyboard has started (see PersonalizationTest)
		UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase().setString(UrgentSharedData.WORKFLOW.class,
				"state", UrgentSharedData.WORKFLOW.STATE_ALERT);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		long start = System.currentTimeMillis();
		Intent intent = new Intent(app, PersonalizationService.class).putExtra("services",
				new boolean[] { true, true, false, false, false, true, true });
		Robolectric.buildService(PersonalizationService.class, intent).create().startCommand(0, 1);
		CoreTesting.awaitWord(adapter, "Quimby");
		assertTrue(UrgentSharedData.INTERFACES.sm_InterfaceAccess.tryAcquire(20, TimeUnit.SECONDS));
		UrgentSharedData.INTERFACES.sm_InterfaceAccess.release();

		assertTrue(CoreTesting.tapWord(adapter, "Quimby").contains("Quimby"));
		CoreTesting.endWord(adapter);
		assertFalse(CoreTesting.tapWord(adapter, "quokka").contains("quokka"));

		ShadowAlarmManager.ScheduledAlarm retry = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(PersonalizationService.class.getName(),
				shadowOf(retry.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(AlarmManager.RTC_WAKEUP, retry.type);
		assertTrue(Math.abs(retry.triggerAtTime - start - 3600000) < 60000);
	}
}
