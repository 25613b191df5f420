/*
 * Hands out one GenericCancellableRunner per class, creating it on first request and returning
 * that same object afterwards.
 */
package com.si.sk.ime.server;

import java.util.HashMap;
import java.util.Map;

import utils.reflected.InjectableClerk;
import utils.reflected.UrgentComponent;

@InjectableClerk(workerID = ApplicationConfigData.InjectedWorkers.CLERK_CANCELLABLE_RUNNER_FACTORY)
@UrgentComponent
public class CancellableRunnerfactory implements ICancellableRunnerFactory {

	Map<Class, ICancellableRun> m_mapCancellebleRunners = 
			new HashMap<Class, ICancellableRun>();
	
	@Override
	public ICancellableRun getRunner(Class classID) 
	{
		// The lock covers lookup and insert, so two first calls for one class cannot create two
		// runners. A null classID is a valid HashMap key and gets its own runner.
		synchronized (m_mapCancellebleRunners) 
		{
			ICancellableRun runner = m_mapCancellebleRunners.get(classID); 
				
			if( null == runner )
			{
				m_mapCancellebleRunners.put(classID, 
				    runner = new GenericCancellableRunner());
			}
			
			return runner;
		}
	}

}
