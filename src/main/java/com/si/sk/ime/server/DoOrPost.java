package com.si.sk.ime.server;

import android.os.Handler;

abstract class DoOrPost implements IAsyncProgress
{
	Handler m_handler = new Handler();
	/**
	 * Captured at construction; the Handler above binds to this same thread's Looper, so construct
	 * on a looper thread.
	 */
	long	m_iThread = Thread.currentThread().getId();
	// runs directly on the creating thread, otherwise posts to its handler
	void Do()
	{
		if (Thread.currentThread().getId() != m_iThread)
		{
			m_handler.post(this);
		}
		else
		{
			this.run();
		}
	}

	/**
	 * ready sink, set through setReadySink
	 */
	AdaptingController.IOnReady m_OnReady;
	@Override
	public void setReadySink(AdaptingController.IOnReady onReady)
	{
		m_OnReady = onReady;
	}
}
