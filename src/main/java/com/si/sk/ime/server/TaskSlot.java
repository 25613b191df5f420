/*
 * Wraps a task and its data as a Runnable; run calls exec with two null arguments and prints any
 * exception.
 */
package com.si.sk.ime.server;

import bridalia.com.ITask;

class TaskSlot implements Runnable {

	ITask m_Task;
	Object m_Data;
	TaskSlot(ITask Task, Object Data)
	{
		m_Task=Task;
		m_Data=Data;
	}
	@Override
	public void run() {
		try {
			m_Task.exec(m_Data, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}

}
