package com.si.sk.ime.server.wizard.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import com.si.sk.ime.server.SKApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The update alarm that the application sets at start checks the update server (here on
 * 127.0.0.1, named by the setting sk.update.url); a newer version is downloaded and announced in
 * a notification, which opens the installer of the downloaded package.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	HttpServer m_Server;

	@After
	public void stopServer() {
		m_Server.stop(0);
	}

	@Test
	public void alarmFindsANewerVersionAndTheNotificationInstallsIt() throws Exception {
		final byte[] apk = "a newer package".getBytes();
		m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String host = "http://127.0.0.1:" + m_Server.getAddress().getPort();
		m_Server.createContext("/sk_update_info/updates.xml", ex -> answer(ex, "text/xml",
				("<updates><update forced=\"false\"><version>2</version><apk>" + host + "/sk.apk</apk></update></updates>").getBytes()));
		m_Server.createContext("/sk.apk", ex -> answer(ex, "application/vnd.android.package-archive", apk));
		m_Server.start();
		System.setProperty("sk.update.url", host + "/sk_update_info/updates.xml");

		SKApplication app = SKApplication.getInstance();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(UpdateEventReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 200 && shadowOf(notifications).size() == 0; i++) {
			Thread.sleep(50);
		}
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DummyActivity.class.getName(), open.getComponent().getClassName());

		DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class, open).create().get();
		assertTrue(dummy.isFinishing());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("a newer package", new String(java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	static void answer(HttpExchange ex, String type, byte[] body) throws java.io.IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
