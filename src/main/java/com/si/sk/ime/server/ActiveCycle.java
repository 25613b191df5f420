/*
 * Runs a Runnable repeatedly on an Android Handler: start creates a Looper that posts itself, and
 * each run calls the begin and end hooks around the task and reposts with the next delay. stop
 * clears the current Looper's flag so its pending callback does nothing, and dismiss also notifies
 * the admin.
 */
package com.si.sk.ime.server;

import android.os.Handler;

class ActiveCycle implements IContinousTimerAction {
	int m_iDefaultContinousOperationPeriod;
	Runnable m_operation;
	/**
	 * Handler() binds to the constructing thread's looper, so an instance must be created on a
	 * thread that has one.
	 */
	Handler m_handler = new Handler();
	IContinousTimerOperationEvents m_IEvents;
	IActiveActionAdminCallback m_admin;
	public float[] m_dividerList;
	int m_iExecuted = 0;

	ActiveCycle(Runnable runnable, int iPeriod,
			IContinousTimerOperationEvents visualEvents,
			IActiveActionAdminCallback admin) {
		m_iDefaultContinousOperationPeriod = iPeriod;
		m_operation = runnable;
		m_IEvents = visualEvents;
		m_admin = admin;
	}

	Looper m_looper = null;

	void stop() {
		if (m_looper != null) {
			m_looper.m_bActive = false;
		}
		if (m_IEvents != null) {
			m_IEvents.stop();
		}
	}

	/**
	 * Returns false until start has created a looper, since m_looper starts null.
	 */
	boolean isActive() {
		return m_looper != null && m_looper.m_bActive;
	}

	public void dismiss() {
		if (isActive()) {
			stop();
			m_admin.onDismiss(this);
		}
	}

	public void restart(Runnable m_operation) {
		if (isActive()){
			stop();
		}
		this.m_operation = m_operation;
		start();
	}

	public void setDividers(float[] arr) {
		m_dividerList = arr;
	}

	public int getActionCount() {
		return m_iExecuted;
	}

	public void start() {
		// Deactivates the previous Looper first, since its callback is still queued and would
		// otherwise keep running alongside the new one.
		if (m_looper != null) {
			m_looper.m_bActive = false;
		}
		if (m_operation != null) {
			m_looper = new Looper(m_operation);
		}
	}

	class Looper implements Runnable {
		Runnable m_runner;
		boolean m_bActive = true;
		int m_iCount = 0;
		boolean m_bFirst = true;

		Looper(Runnable runner) {
			m_runner = runner;
			int delay = getDelay();
			m_iCount++;
			m_handler.postDelayed(this, delay);
		}

		public void run() {
			if (m_bActive) {
				if (m_bFirst) {
					m_bFirst = false;
					m_admin.onStart();
				}
				if (m_IEvents != null) {
					m_IEvents.beginTaskRun();
				}
				m_runner.run();
				if (m_IEvents != null) {
					m_IEvents.endTaskRun();
				}
				int iDelay = getDelay();
				m_handler.postDelayed(this, iDelay);
				m_iExecuted++;
				m_iCount++;
			}
		}

		/**
		 * Divides the period by the divider at the run count, clamped to the last entry. With
		 * period 1000 and dividers {1, 2, 4} the delays are 1000, 500, then 250 for every later
		 * run; a divider of zero or less becomes 0.1.
		 */
		public int getDelay() {
			int iDelay = m_iDefaultContinousOperationPeriod;
			if (m_dividerList != null && m_dividerList.length > 0) {
				int index = m_iCount;
				if (index >= m_dividerList.length) {
					index = m_dividerList.length - 1;
				}
				float div = m_dividerList[index];
				if (div <= 0) {
					div = 0.1f;
				}
				iDelay = (int) (iDelay / div);
			}
			return iDelay;
		}
	}
}
