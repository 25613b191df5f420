package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import CyleVel.com.CoreFacade;
import RalveNex.com.CoreAdapter;
import RalveNex.com.CoreTesting;
import RalveNex.com.ICoreLoader;

/**
 * A language installed beside the shipped one (the engine tests' tiny language, whose four keys
 * hold the alphabet in order) is found again and switched to, as the language dialog does: it
 * becomes current and the core runs its dictionary and keys.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageChangeTest
{
	@Test
	public void switchingToAnInstalledLanguageRunsTheCoreWithIt() throws Exception
	{
		ICoreLoader loader = CoreTesting.awaitCore();
		SKApplication app = SKApplication.getInstance();
		File folder = new File(app.getRootDirectory(), "content/TINY");
		folder.mkdirs();
		for (File f : new File(getClass().getResource("/content/TINY").toURI()).listFiles())
			Files.copy(f.toPath(), new File(folder, f.getName()).toPath());
		app.DiscoverContentDirectories();
		assertTrue(UrgentSharedData.INTERNATIONALIZATION.getInstalledLanguages().containsKey("TINY"));

		UrgentSharedData.INTERNATIONALIZATION.SetCurrent("TINY", "test");
		CoreTesting.reload(loader, CoreAdapter.getInstance(null), UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage);

		assertEquals("tiny", UrgentSharedData.INTERFACES.m_ICoreGate.getPrompt());
		assertEquals("TINY", UrgentSharedData.INTERNATIONALIZATION.getDefaultLanguage(null));
		// "hello" on the tiny keys: h 2, e 1, l 2, l 2, o 3
		CoreAdapter adapter = CoreAdapter.getInstance(null);
		for (int iKey : new int[] { 2, 1, 2, 2, 3 })
		{
			adapter.fireVirtualButton(-1, -1, iKey);
			adapter.fireVirtualButton(1, -1, iKey);
		}
		String[] candidates = adapter.m_IWPCB.get_CandidatesList(CoreFacade.WORD_PROCESSING_BRANCH.ADDITIONAL_AMBIGIOUS_BRANCH);
		assertTrue(Arrays.toString(candidates), Arrays.asList(candidates).contains("hello"));
	}
}
