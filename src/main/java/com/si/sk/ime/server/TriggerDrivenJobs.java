/*
 * Maps a sender and event name to one postponed task, replacing any earlier task for that pair,
 * and runs it when handle sees the same pair. The map is locked only for lookups and updates, so
 * the task runs outside the lock. Afterwards the entry is removed if the task reports done or
 * throws, but only if the entry still holds that same task.
 */
package com.si.sk.ime.server;

import CyleVel.com.CoreFacade;

import java.util.HashMap;

class TriggerDrivenJobs  {

	HashMap<String,IPosponedTimerTask> m_Jobs = new HashMap<String, IPosponedTimerTask>();
	
	void RegisterTrigger(Object sender,String event,IPosponedTimerTask task)
	{
		synchronized (m_Jobs) {
			String sKey = generateKey(sender, event);
			CLog.d("debug.ime.triggers", 
					String.format(" register key =%s job %s",sKey,task));
			m_Jobs.put(sKey, task);
		}
	}
	String generateKey(Object sender,String sEvent)
	{
		
		return "key:"+sender.hashCode()+"."+sEvent;
	}
	void handle(Object sender,String event)
	{
		String sKey = generateKey(sender, event);
		IPosponedTimerTask task;
		synchronized (m_Jobs) {
			task = m_Jobs.get(sKey);
		}
		if(task!=null)
		{
			boolean bDone=false;
			try {
				if(CoreFacade.DEBUG_PRINT.USE_LOG)
				{
					CLog.d("debug.ime.triggers","exec job for key "+sKey);
				}
				task.execute();
				bDone=task.getDone();
				if(CoreFacade.DEBUG_PRINT.USE_LOG)
				{
					CLog.d("debug.ime.triggers","exec job for key done "+bDone);
				}
			} catch (Exception e) {
				bDone=true;
			}
			if(bDone)
			{
				synchronized (m_Jobs) {
					if(m_Jobs.get(sKey)==task)
						m_Jobs.remove(sKey);
				}
			}
		}
		
	}
}
