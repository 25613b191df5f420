package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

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

	/** Waits until the pump thread waits for requests: a wake-up before that would be lost. */
	static WebGrantsController ready(WebGrantsController w)
	{
		long lEnd = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while( w.m_pumper.getState() != Thread.State.TIMED_WAITING && System.nanoTime() < lEnd )
			Thread.yield();
		return w;
	}

	/**
	 * The grants check as the next start of the program makes it: a new controller, started as
	 * SKApplication.onCreate starts it, after the one of this start is stopped.
	 */
	static WebGrantsController restart()
	{
		WebGrantsController.sm_container.m_instance.Stop();
		WebGrantsController.sm_container.m_instance = null;
		UrgentSharedData.GRANTS.sm_oWebGrantsController = WebGrantsController.getInstance(UrgentSharedData.Web_2.GRANTS_MANAGER_URL);
		UrgentSharedData.GRANTS.sm_oWebGrantsController.init(SKApplication.getInstance());
		return ready(UrgentSharedData.GRANTS.sm_oWebGrantsController);
	}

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
		WebGrantsController w = ready(UrgentSharedData.GRANTS.sm_oWebGrantsController);
		assertTrue(w.isWorkPermitted());
		assertEquals(-1, w.workStatus());

		// the languages dialog asks the grants server so
		w.go(null);
		long lEnd = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while( (w.m_grants.m_strRejects == null || w.m_pumper.getBusy()) && System.nanoTime() < lEnd )
			Thread.sleep(20);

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
		w = restart();
		first.m_pumper.join(5000);
		assertFalse(first.m_pumper.isAlive());
		assertFalse(w.isWorkPermitted());
		assertNotEquals(-1, w.workStatus());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RefusingGrantsServer.MESSAGE, ShadowToast.getTextOfLatestToast());
	}
}
