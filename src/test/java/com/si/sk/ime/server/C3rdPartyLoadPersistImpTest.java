package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;

import InputMethod.api.thirdparty.com.ILoadPersistThirdParty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A plug-in's object and value, persisted through its data domain and loaded back. */
@RunWith(RobolectricTestRunner.class)
public class C3rdPartyLoadPersistImpTest {

	public static class Settings {
		static final int VERSION = 2;
		int m_iCount = 0;
		int m_iLimit = 0;
		char m_cMark = 'a';
		String m_sName = "";
	}

	@Test
	public void persistedObjectAndValueLoadBack() throws Exception {
		Settings saved = new Settings();
		saved.m_iCount = 7;
		saved.m_iLimit = 9;
		saved.m_cMark = 'x';
		saved.m_sName = "plug";
		ILoadPersistThirdParty domain = new C3rdPartyLoadPersistImp(C3rdPartyLoadPersistImpTest.class);
		domain.Persist(saved, "settings");

		Settings loaded = (Settings) domain.Load(Settings.class, "settings");
		assertEquals(7, loaded.m_iCount);
		assertEquals(9, loaded.m_iLimit);
		assertEquals('x', loaded.m_cMark);
		assertEquals("plug", loaded.m_sName);
	}
}
