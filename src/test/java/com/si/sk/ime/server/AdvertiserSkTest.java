package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adverts from the advertising feed's stand-in (assets/advertising). */
@RunWith(RobolectricTestRunner.class)
public class AdvertiserSkTest {

	@Test
	public void feedAdvertIsShownWhenPinnedAndOpensItsLink()
	{
		Application app = RuntimeEnvironment.getApplication();
		AdvertiserSk adverts = AdvertiserSk.getInstance();
		// as the input method's start does
		adverts.Initialize(app);
		assertEquals(1, adverts.m_iAdvertised);

		// no session within the 10 s after the last one
		assertFalse(adverts.Act(null));
		assertNull(adverts.getThumbnail(1));

		assertTrue(adverts.permanentActive());
		assertNotNull(adverts.getThumbnail(1));
		// a pinned advert stays
		assertFalse(adverts.Act(null));
		adverts.select(1);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/sk-advert", opened.getDataString());

		assertFalse(adverts.permanentActive());
		assertNull(adverts.getThumbnail(1));
	}
}
