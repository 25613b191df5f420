/*
 * Delays runnables through an Android Handler and lets cancel stop any still pending. Each
 * runnable is wrapped in a Container kept in a shared list, and the wrapper checks its flag when
 * it fires, then leaves the list.
 */
package com.si.sk.ime.server;

import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * generic runner - with ability to cancel.
 */
public class GenericCancellableRunner implements ICancellableRun
{
	class Container implements Runnable
	{
		boolean m_bCancelled = false;
		Runnable m_executor;
		public Container(Runnable run)
		{
			m_executor = run;
		}
		@Override
		public void run()
		{
			try
			{
				if (!m_bCancelled)
					m_executor.run();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			synchronized (m_listRunning)
			{
				m_listRunning.remove(this);
			}
		}
	}
	List<Container> m_listRunning = new LinkedList<Container>();
	@Override
	public void cancel()
	{
		for (Iterator<Container> iterator = m_listRunning.iterator(); iterator.hasNext();)
		{
			Container container = iterator.next();
			container.m_bCancelled = true;
		}
	}

	@Override
	public void run(Runnable run, int tout)
	{
		synchronized (m_listRunning)
		{
			Container newc = new Container(run);
			m_listRunning.add(newc);
			// The no-argument Handler binds to the calling thread's Looper, so run needs a thread
			// that has one.
			new Handler().postDelayed(newc, tout);
		}
	}
}
