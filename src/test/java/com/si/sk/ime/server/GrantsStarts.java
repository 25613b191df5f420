package com.si.sk.ime.server;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.concurrent.TimeUnit;

import org.torvivel.commerce.users.skImeUser;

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
	 * SKApplication.onCreate starts it, after the one of this start is stopped, and a new commerce
	 * user (a new process).
	 */
	public static WebGrantsController restart()
	{
		WebGrantsController.sm_User = new skImeUser();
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

	/**
	 * Waits until the grants file, which the next start reads, keeps the commerce user that the
	 * check of this start recorded from its own thread; "" if none comes.
	 */
	public static String awaitKeptUserHash() throws InterruptedException
	{
		long lEnd = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
		String sHash = "";
		while( sHash.isEmpty() && System.nanoTime() < lEnd )
		{
			try( ObjectInputStream in = new ObjectInputStream(new FileInputStream(UrgentSharedData.GRANTS.sm_oWebGrantsController.getFile())) )
			{
				sHash = ((WebGrantsController.Grants) in.readObject()).m_strUserHash;
			}
			catch( Exception e )
			{
			}
			Thread.sleep(20);
		}
		return sHash;
	}
}
