/*
 * Postponed task with start time zero whose run delegates to a bundle, doing nothing when none is
 * set.
 */
package com.si.sk.ime.server;

class TriggeredTaskBundle  extends PosponedTimerTask {

	PosponedTaskBundle m_ExecContent;
	TriggeredTaskBundle(PosponedTaskBundle execContent)
	{
		m_ExecContent = execContent;
		m_lStartTime=0;
	}
	
	@Override
	public void run() {
		if(m_ExecContent!=null)
		{
			m_ExecContent.run();
		}
	}
}
