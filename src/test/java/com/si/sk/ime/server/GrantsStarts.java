package com.si.sk.ime.server;

import java.util.concurrent.TimeUnit;

/** Starts of the grants check as the program makes them, for tests of this and other packages. */
public class GrantsStarts
{
	/** Waits until the pump thread waits for requests: a wake-up before that would be lost. */
	public static WebGrantsController ready(WebGrantsController w)
	{
		long lEnd = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while( w.m_pumper.getState() != Thread.State.TIMED_WAITING && System.nanoTime() < lEnd )
			Thread.yield();
		return w;
	}

	/** The check SKApplication started, once it waits for requests. */
	public static WebGrantsController started()
	{
		return ready(UrgentSharedData.GRANTS.sm_oWebGrantsController);
	}

	/**
	 * The grants check as the next start of the program makes it: a new controller, started as
	 * SKApplication.onCreate starts it, after the one of this start is stopped.
	 */
	public static WebGrantsController restart()
	{
		WebGrantsController.sm_container.m_instance.Stop();
		WebGrantsController.sm_container.m_instance = null;
		UrgentSharedData.GRANTS.sm_oWebGrantsController = WebGrantsController.getInstance(UrgentSharedData.Web_2.GRANTS_MANAGER_URL);
		UrgentSharedData.GRANTS.sm_oWebGrantsController.init(SKApplication.getInstance());
		return ready(UrgentSharedData.GRANTS.sm_oWebGrantsController);
	}

	/** Waits until the pump has had the given number of answers from the server and is done. */
	public static void awaitAnswers(WebGrantsController w, RefusingGrantsServer server, int nAnswers) throws InterruptedException
	{
		long lEnd = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while( (server.m_requests.size() < nAnswers || w.m_grants.m_strRejects == null || w.m_pumper.getBusy())
				&& System.nanoTime() < lEnd )
			Thread.sleep(20);
	}
}
