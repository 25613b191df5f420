/*
 * Holds named deferred tasks and runs them together. Register stores a TaskSlot under an id,
 * replacing any slot already under that id, and Cancel removes one. run executes every slot still
 * registered.
 */
package com.si.sk.ime.server;

import CyleVel.com.CoreFacade;

import bridalia.com.ITask;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class PosponedTaskBundle implements Runnable {

		HashMap<String,TaskSlot > m_Tasks = new HashMap<String,TaskSlot>();

		void Register(String sId,ITask Task,Object data){

			if (CoreFacade.DEBUG_PRINT.USE_LOG)CLog.d("debug.ime.triggers", String.format(" posponedBundle id= %s tasl %s",sId,String.valueOf(Task)));

			m_Tasks.put(sId,new TaskSlot(Task,
       data
			));
		}

		void Cancel(String sId){

			m_Tasks.remove(sId);
		}

		@Override
		public void run() {

			Set<Map.Entry<String,TaskSlot>> entries =

							m_Tasks.entrySet();

			for (Map.Entry<String,TaskSlot > entry: entries){

				// Slots are not removed after running, so each call to run repeats every remaining
				// task, in HashMap order.
				if (CoreFacade.DEBUG_PRINT.USE_LOG)CLog.d("debug.ime.triggers", String.format(" run task %s",entry.getValue()));

				entry.getValue().run();
			}


		}
	}
