/*
 * Keeps one task bundle per ID, creating and storing an empty one the first time an ID is asked
 * for, so lookups never return null.
 */
package com.si.sk.ime.server;

import java.util.HashMap;

class TriggeredTasks {

	HashMap<String,PosponedTaskBundle> m_triggeredTasks=
			new HashMap<String, PosponedTaskBundle>();
	
	
	PosponedTaskBundle getTaskBundle(String sID)
	{
		PosponedTaskBundle res = m_triggeredTasks.get(sID);
		if(res==null)
		{
			res=new PosponedTaskBundle();
			m_triggeredTasks.put(sID, res);
		}
		return res;
	}
}
