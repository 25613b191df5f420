package com.si.sk.ime.server.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import AndroidBridge.langmanager.InstallLanguageContainer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.UrgentSharedData;

/**
 * A language pack whose MD5 differs from the storage's listing is refused, and an install
 * cancelled while downloading stops: neither leaves a language folder, and the language is
 * offered again.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguagePackRefusedTest {

	LanguagePackServer m_Server;

	@After
	public void stopServer() {
		m_Server.stop();
	}

	@Test
	public void refusedOrCancelledPackLeavesNoLanguage() throws Exception {
		m_Server = new LanguagePackServer("EN", "EN.3", "English");
		m_Server.m_sListedMD5 = "0123456789abcdef0123456789abcdef";
		LanguagePackServer.listLanguages("<EN.3 url=\"" + LanguagePackServer.PACK_ID + "\" full_name=\"English\"/>");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SKApplication app = SKApplication.getInstance();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				app.getPackageName() + "/com.si.sk.ime.server.AdaptingController");
		File folder = new File(app.getRootDirectory() + "content/EN");

		WizardLanguagesActivity screen = Robolectric.buildActivity(WizardLanguagesActivity.class).setup().get();
		WizardLanguagesActivityTest.click(screen, 0);
		AlertDialog error = null;
		for (int i = 0; i < 200 && error == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			error = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals("There was a problem installing this language", shadowOf(error).getMessage());
		assertFalse(folder.exists());
		assertFalse(UrgentSharedData.INTERNATIONALIZATION.getInstalledLanguages().containsKey("EN"));
		assertEquals("", UrgentSharedData.INTERNATIONALIZATION.getLanguageLoadingInfo("EN.3"));
		error.dismiss();

		// opened again, the screen offers the language to install
		m_Server.m_sListedMD5 = null;
		screen = Robolectric.buildActivity(WizardLanguagesActivity.class).setup().get();
		InstallLanguageContainer english = WizardLanguagesActivityTest.item(screen, 0);
		assertEquals(InstallLanguageContainer.STATE_AVAILABLE, english.getState());

		// this time the download stops halfway until the install is cancelled
		m_Server.m_Hold = new CountDownLatch(1);
		WizardLanguagesActivityTest.click(screen, 0);
		for (int i = 0; i < 200 && english.getProgress() == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(InstallLanguageContainer.STATE_IN_PROGRESS, english.getState());
		WizardLanguagesActivityTest.click(screen, 0);
		resumeServerOnceCancelled(Thread.currentThread());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		m_Server.m_Hold.countDown();
		for (int i = 0; i < 200 && english.getState() != InstallLanguageContainer.STATE_AVAILABLE; i++) {
			Thread.sleep(50);
		}
		assertEquals(InstallLanguageContainer.STATE_AVAILABLE, english.getState());
		assertFalse(folder.exists());
		assertFalse(UrgentSharedData.INTERNATIONALIZATION.getInstalledLanguages().containsKey("EN"));
	}

	/**
	 * The cancel closes the download's stream, which waits for the stream's read: the server sends
	 * the rest once the cancel is under way.
	 */
	void resumeServerOnceCancelled(final Thread canceller) {
		new Thread() {
			public void run() {
				while (m_Server.m_Hold.getCount() > 0
						&& !Arrays.toString(canceller.getStackTrace()).contains("FileDownloader.cancel")) {
					Thread.yield();
				}
				m_Server.m_Hold.countDown();
			}
		}.start();
	}
}
