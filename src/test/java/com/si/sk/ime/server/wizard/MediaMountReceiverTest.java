package com.si.sk.ime.server.wizard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.UrgentSharedData;

/**
 * When storage is mounted, the language folders are looked up again.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMountReceiverTest {

	@Test
	public void mountFindsTheLanguageFolders() {
		SKApplication app = SKApplication.getInstance();
		assertFalse(UrgentSharedData.INTERNATIONALIZATION.getInstalledLanguages().containsKey("DE"));
		new File(app.getRootDirectory() + "content/DE").mkdirs();

		// Robolectric registers the manifest's receivers by their actions only, without the "file"
		// scheme, so the broadcast carries no mount point
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(UrgentSharedData.INTERNATIONALIZATION.getInstalledLanguages().containsKey("DE"));
	}
}
