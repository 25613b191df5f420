/*
 * A timer task whose start time is taken at construction; execute fires run() once the elapsed
 * time strictly exceeds the delay, which defaults to 100 ms and is chainable through
 * setEllapseTime.
 */
package com.si.sk.ime.server;

abstract class PosponedTimerTask implements IPosponedTimerTask{



	@Override
	public IPosponedTimerTask setEllapseTime(long lTime) {

		m_lEllapseTime=lTime;

     return this;
	}

	@Override
	public void execute() {

			long lTime =System.currentTimeMillis();

			// Example: start 1000 with delay 100 does not fire at 1100 (100 > 100 fails) but fires
			// at 1101. m_bDone is not tested here, so a later call runs run() again.
			if (lTime -m_lStartTime  >m_lEllapseTime ){

				m_bDone = true;

				run();
			}
	}

	@Override
	public boolean getDone() {

		return m_bDone;
	}

	PosponedTimerTask(){
		m_lStartTime =  System.currentTimeMillis();

	}

	long
	m_lStartTime
	,m_lEllapseTime = 100L;

	boolean m_bDone = false;

}
