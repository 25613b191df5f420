package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import RalveNex.com.CoreTesting;
import RalveNex.com.Language;

/**
 * The application's start finds the language the app ships in its assets, makes it current and
 * starts the engine with it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageDiscoveryTest
{
	@Test
	public void startFindsTheShippedEnglishAndRunsTheCoreWithIt() throws Exception
	{
		assertTrue(UrgentSharedData.INTERNATIONALIZATION.getInstalledLanguages().containsKey("enus"));
		Language current = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage;
		assertEquals("enus", current.getId());
		assertEquals("English", current.getDetails().m_Specs.get("specifics"));
		assertEquals("ambig", current.getDetails().m_Specs.get("start_mode"));
		assertTrue(CoreTesting.awaitCore().isReady());
		assertEquals("English", UrgentSharedData.INTERFACES.m_ICoreGate.getPrompt());
	}
}
