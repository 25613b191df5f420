package com.si.sk.ime.server.wizard;

import static org.junit.Assert.assertEquals;

import AndroidBridge.langmanager.InstallLanguageContainer;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import com.si.sk.ime.server.SKApplication;

/**
 * A language the grants server lists in a newer version than the installed one is shown as an
 * update; listed in the installed version, it is shown as installed.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardLanguagesUpdateTest {

	@Test
	public void aNewerListedVersionIsAnUpdate() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File english = new File(SKApplication.getInstance().getRootDirectory() + "content", "EN");
		english.mkdirs();
		FileWriter passport = new FileWriter(new File(english, "passport.xml"));
		passport.write("<passport><id>EN.3</id><specifics>English</specifics></passport>");
		passport.close();

		LanguagePackServer.listLanguages("<EN.3 url=\"" + LanguagePackServer.PACK_ID + "\" full_name=\"English\" version=\"3\"/>");
		WizardLanguagesActivity screen = Robolectric.buildActivity(WizardLanguagesActivity.class).setup().get();
		assertEquals(InstallLanguageContainer.STATE_INSTALLED,
				WizardLanguagesActivityTest.item(screen, WizardLanguagesActivityTest.position(screen, "EN.3")).getState());

		LanguagePackServer.listLanguages("<EN.3 url=\"" + LanguagePackServer.PACK_ID + "\" full_name=\"English\" version=\"4\"/>");
		screen = Robolectric.buildActivity(WizardLanguagesActivity.class).setup().get();
		assertEquals(InstallLanguageContainer.STATE_UPDATE_AVAILABLE,
				WizardLanguagesActivityTest.item(screen, WizardLanguagesActivityTest.position(screen, "EN.3")).getState());
	}
}
