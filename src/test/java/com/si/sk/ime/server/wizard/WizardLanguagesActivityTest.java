package com.si.sk.ime.server.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import AndroidBridge.langmanager.InstallLanguageContainer;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.UrgentSharedData;
import com.sk.ime.wearable.R;

/**
 * The languages screen lists the languages of the grants server, installs one from the pack
 * server (download, MD5 check, unzip into the content folder), and uninstalls any language but the
 * one in use.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardLanguagesActivityTest {

	LanguagePackServer m_Server;

	@After
	public void stopServer() {
		m_Server.stop();
	}

	@Test
	public void installsAListedLanguageAndUninstallsAnother() throws Exception {
		m_Server = new LanguagePackServer("EN", "EN.3", "English");
		LanguagePackServer.listLanguages("<EN.3 url=\"" + LanguagePackServer.PACK_ID + "\" full_name=\"English\"/>");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SKApplication app = SKApplication.getInstance();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				app.getPackageName() + "/com.si.sk.ime.server.AdaptingController");
		File content = new File(app.getRootDirectory() + "content");

		WizardLanguagesActivity screen = Robolectric.buildActivity(WizardLanguagesActivity.class).setup().get();
		InstallLanguageContainer english = item(screen, 0);
		assertEquals("English", english.getTitle());
		assertEquals(InstallLanguageContainer.STATE_AVAILABLE, english.getState());

		click(screen, 0);
		for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(screen.isFinishing());
		assertEquals(InstallLanguageContainer.STATE_INSTALLED, english.getState());
		assertTrue(new File(content, "EN/passport.xml").isFile());
		assertTrue(UrgentSharedData.INTERNATIONALIZATION.getInstalledLanguages().containsKey("EN"));

		// a second language, installed earlier, is found in the content folder
		new File(content, "FR").mkdirs();
		ActivityController<WizardLanguagesActivity> again = Robolectric.buildActivity(WizardLanguagesActivity.class).setup();
		screen = again.get();
		assertEquals(InstallLanguageContainer.STATE_INSTALLED, item(screen, position(screen, "EN.3")).getState());
		InstallLanguageContainer french = item(screen, position(screen, "FR"));
		assertEquals(InstallLanguageContainer.STATE_INSTALLED, french.getState());

		// the language in use stays: the user has switched to the installed one
		UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage = UrgentSharedData.INTERNATIONALIZATION.getInstalledLanguages().get("EN");
		longClick(screen, position(screen, "EN.3"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(screen.getString(R.string.change_default_language_to_uninstall), ShadowToast.getTextOfLatestToast());

		longClick(screen, position(screen, "FR"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 100 && french.getState() != InstallLanguageContainer.STATE_AVAILABLE; i++) {
			Thread.sleep(50);
		}
		assertEquals(InstallLanguageContainer.STATE_AVAILABLE, french.getState());
		assertFalse(new File(content, "FR").exists());
		assertTrue(new File(content, "EN").exists());
	}

	static InstallLanguageContainer item(WizardLanguagesActivity screen, int position) {
		return (InstallLanguageContainer) list(screen).getAdapter().getItem(position);
	}

	static int position(WizardLanguagesActivity screen, String code) {
		for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
			if (code.equals(item(screen, i).getCode())) {
				return i;
			}
		}
		throw new AssertionError(code + " is not listed");
	}

	static ListView list(WizardLanguagesActivity screen) {
		return (ListView) screen.findViewById(R.id.languageList);
	}

	static void click(WizardLanguagesActivity screen, int position) {
		ListView list = list(screen);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static void longClick(WizardLanguagesActivity screen, int position) {
		ListView list = list(screen);
		screen.onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
	}
}
