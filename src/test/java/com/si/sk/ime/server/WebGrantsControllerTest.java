package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The grants check that SKApplication starts, against the grants server's refusing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebGrantsControllerTest {

	RefusingGrantsServer m_server;

	@Before
	public void setUp() throws Exception
	{
		m_server = new RefusingGrantsServer().start();
	}

	@After
	public void tearDown()
	{
		m_server.stop();
	}

	@Test
	public void refusingServerStopsTheProgram() throws Exception
	{
		WebGrantsController w = GrantsStarts.started();
		assertTrue(w.isWorkPermitted());
		assertEquals(-1, w.workStatus());

		// the languages dialog asks the grants server so
		w.go(null);
		GrantsStarts.awaitAnswers(w, m_server, 1);

		assertEquals(1, m_server.m_requests.size());
		assertEquals("sk.remote.grants.http/activate", m_server.m_requests.get(0).get("Expected"));
		assertEquals("activate", m_server.m_requests.get(0).get("function"));
		assertEquals("stop", w.m_grants.m_strRejects);
		assertEquals(RefusingGrantsServer.MESSAGE, w.m_grants.m_strRejectCause);
		assertFalse(w.isWorkPermitted());
		assertFalse(w.isLicenseAgreed());

		// the application shows the cause and ends itself 2 s later (that run is left pending)
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RefusingGrantsServer.MESSAGE, ShadowToast.getTextOfLatestToast());

		// the next start refuses at once from the saved decision and asks the server again
		ShadowToast.reset();
		WebGrantsController first = w;
		w = GrantsStarts.restart();
		first.m_pumper.join(5000);
		assertFalse(first.m_pumper.isAlive());
		assertFalse(w.isWorkPermitted());
		assertNotEquals(-1, w.workStatus());
		GrantsStarts.awaitAnswers(w, m_server, 2);
		assertEquals("sk.remote.grants.http/advise", m_server.m_requests.get(1).get("Expected"));
		assertFalse(w.isWorkPermitted());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RefusingGrantsServer.MESSAGE, ShadowToast.getTextOfLatestToast());
	}
}
