package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The grants check when the grants server cannot be reached (nothing listens at its address). */
@RunWith(RobolectricTestRunner.class)
public class WebGrantsControllerOfflineTest {

	@Test
	public void unreachableServerIsForgivenThreeTimes() throws Exception
	{
		WebGrantsController w = GrantsStarts.started();

		final CountDownLatch latch = new CountDownLatch(1);
		final AtomicBoolean failed = new AtomicBoolean();
		w.go(new ISuccesFailed<Void, Void>() {
			public void onSuccess(Void v) { latch.countDown(); }
			public void onFailed(Void v) { failed.set(true); latch.countDown(); }
		});
		assertTrue(latch.await(60, TimeUnit.SECONDS));
		assertTrue(failed.get());
		assertEquals(1, w.m_grants.m_nConnectionFailures);
		assertTrue(w.isWorkPermitted());

		// the pump's own wake-ups: the 2nd and 3rd missed contact only warn
		w.m_pumpImplementer.execute(null);
		w.m_pumpImplementer.execute(null);
		assertEquals(3, w.m_grants.m_nConnectionFailures);
		assertTrue(w.isWorkPermitted());
		assertNull(w.m_grants.m_strRejects);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("you must be connected to network ", ShadowToast.getTextOfLatestToast());

		// the 4th stops the program
		w.m_pumpImplementer.execute(null);
		assertFalse(w.isWorkPermitted());
		assertEquals("nw_policy", w.m_grants.m_strRejects);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(w.m_grants.m_strRejectCause, ShadowToast.getTextOfLatestToast());
	}
}
