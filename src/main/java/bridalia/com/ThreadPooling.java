package bridalia.com;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Pool of threads executing asynchronous tasks, with optional dedicated pools per task class.
 * @see ScheduledTask
 * @see SchedulingObserver
 */
public class ThreadPooling {
	/**
	 * non-null means that pool has been initialized  
	 */
	static AsynchronousOperationThread [] sm_Pool;
	/**
	 * Synchronization primitive guarding the pool state
	 */
	static Object sm_Sync = new Object();
	/**
	 * Storage for pool's dedicated-tasks
	 */
	static HashMap<Class, AsynchronousOperationThread[]> sm_Dedicated = new HashMap<Class, AsynchronousOperationThread[]>();
	/**
	 * Collection of thread ID (for LOG purposes mostly)
	 */
	public static ArrayList<Long> sm_ids = new ArrayList<Long>();

	/**
	 * Occurrence of same task invoked from the pool
	 * @see bridalia.com.ThreadPooling.ReservedThread
	 */
	static Queue<ReservedThread> sm_ReservedOneTime = new LinkedBlockingQueue<ReservedThread>();
	/**
	 * Customize your multi-thread model, define thread pool option
	 * and initialize the pool.
	 * @param Threads
	 */
	public static void setup(int Threads)
	{
		// Values below 1 are raised to 1.
		if (Threads < 1)
			Threads = 1;

    	synchronized(sm_Sync)
    	{
    		// Only the first call builds the pool; later calls are ignored, including their thread
    		// count.
    		if (sm_Pool == null)
    		{
    			sm_Pool = new AsynchronousOperationThread[Threads];

    			for (int i=0; i<Threads; i++)
    			{
    				sm_Pool[i] = new AsynchronousOperationThread();
    				sm_ids.add(sm_Pool[i].getId());
    				sm_Pool[i].start();
    			}
    			initReserved();
    		}
    	}
	}
	/**
	 * One-shot thread: it starts in its constructor, waits on m_Sync until given its task, runs
	 * it, and ends.
	 */
	protected static class ReservedThread extends Thread
	{
		AsynchronousTask m_task;
		Object m_Sync = new Object();
		ReservedThread()
		{
			start();
		}
		void setTask(AsynchronousTask task)
		{
			synchronized(m_Sync)
			{
				m_task = task;
				m_Sync.notify();
			}
		}
		public void run()
		{
			synchronized(m_Sync)
			{
				try {
					while (m_task == null)
						m_Sync.wait();
					m_task.exec();
				} catch (InterruptedException e)
				{
					// released by stop before a task was given
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}		
	}
	static class Callback implements IThreadCallback
	{
		@Override
		public void newTask(AsynchronousTask task)
		{

			synchronized(sm_Sync)
			{			
				// Tasks whose exact class has a dedicated pool go there; all others use the shared
				// pool.
				AsynchronousOperationThread[] arrThreads = sm_Pool;
				Class c = task.mITask.getClass();
				if (sm_Dedicated.containsKey(c))
					arrThreads = sm_Dedicated.get(c);	// ptr to located pool for this class
	
				// acquire thread with fewest pending tasks
				int index = selectExecutor(task, arrThreads);
				LOG.out("executive thread id=" + index);
			}


			
		}
		private int selectExecutor(AsynchronousTask task,
				AsynchronousOperationThread[] arrThreads) {
			// -1 means the task was handed to a reserved thread instead of a pool thread.
			if (detectExcessCase(task,arrThreads))
				return -1;
			int len = arrThreads.length;
			int  iMin = Integer.MAX_VALUE, index = 0;
			
				LOG.out("new task");
				// acquire thread with fewest pending tasks
				for (int i=0; i<len; i++)
				{
					int iPending = arrThreads[i].pendingTaskCount();
					// A strict comparison sends ties to the lowest index; pending {2,0,0} picks
					// index 1.
					if (iPending<iMin)
					{
						iMin = iPending;
						index = i;
					}			
				}
				arrThreads[index].Add(task);
			
			return index;
		}
		private boolean detectExcessCase(AsynchronousTask task,
				AsynchronousOperationThread[] arrThreads) {
			for (AsynchronousOperationThread thread : arrThreads)
			{
				// Applies only when the caller is itself one of these threads and its current task
				// is at stage 0.
				if (thread.m_lID == Thread.currentThread().getId())
				{
					// ask details
					AsynchronousTask calling = thread.getCurrentTask();
					if (calling.m_iStage == 0)
					{
						ReservedThread reserved = sm_ReservedOneTime.poll();
						reserved.setTask(task);
						sm_ReservedOneTime.add(new ReservedThread());
						return true;
					}
				}
			}
			return false;
		}
		@Override
		public void cancel(AsynchronousTask asynchronousTask) {
			synchronized (sm_Sync)
			{
			// Searches the pool serving the task's class and stops at the first thread that accepts
			// the cancel.
			AsynchronousOperationThread[] arrThreads = sm_Pool;
			Class c = asynchronousTask.mITask.getClass();
			if (sm_Dedicated.containsKey(c))
				arrThreads = sm_Dedicated.get(c);
			for (int i =0, len = arrThreads.length; i<len; i++)
			{
				if (arrThreads[i].cancel(asynchronousTask))
					break;
			}
			}
			
		}
		@Override
		public boolean onSleep(AsynchronousTask asynchronousTask) {
			return false;
		}
	}
	public static void SetTaskClassLimitations(Class cls, int max)
	{
		synchronized(sm_Sync)
		{
			// setup must have run first; only shared-pool threads get the limit.
			int len = sm_Pool.length;
			for (int i=0; i<len; i++)
				sm_Pool[i].SetLimitation(cls, max);
		}
	}
	public static AsynchronousTask Allocate(ITask task, Object oData, ITaskSchedulingEvents progress, ITaskProgressReport ITaskProgress)
	{
		return new AsynchronousTask(task, oData, progress, new Callback(), ITaskProgress);
	}
	public static void stop()
	{
		synchronized(sm_Sync)
		{		
			if (sm_Pool != null)
				for (int i =0, len = sm_Pool.length; i<len; i++)
				{
					sm_Pool[i].Stop();
				}
			ReservedThread reserved;
			while ((reserved = sm_ReservedOneTime.poll()) != null)
				reserved.interrupt();
			Collection<AsynchronousOperationThread[]> collDedicated = sm_Dedicated.values();
			
			for (AsynchronousOperationThread[] threads : collDedicated)
			{
				for (AsynchronousOperationThread thread : threads)
				{
					thread.Stop();
				}
			}			
		}
	}
	public static final int MAX_DEDICATED_TASKS = 3;
	public static final int MAX_DEDICATED_THREADS = 2;
	/**
	 * One reserved thread per possible dedicated class, so 3.
	 */
	public static final int RESERVED_THREADS = MAX_DEDICATED_TASKS;
	public static void assignDedicatedPool (Class cTask, int nThreads, int maxTasksInQueue) throws Exception
	{
		synchronized(sm_Sync)
		{
			// Called here as well, so reserved threads exist even if setup was never called.
			initReserved();
			// Assigning an already-assigned class does nothing, and the new arguments are ignored.
			if (sm_Dedicated.containsKey(cTask) == false)
			{
				if (nThreads <= 0)
					nThreads = 1;
				// A fourth class throws; nThreads above 2 throws, and nThreads of 0 or less
				// becomes 1.
				if (sm_Dedicated.size() >= MAX_DEDICATED_TASKS)
					throw new Exception("!max_dedicated_tasks="+MAX_DEDICATED_TASKS);
				if (nThreads > MAX_DEDICATED_THREADS)
					throw new Exception("!max_dedicated_threads<=" + MAX_DEDICATED_THREADS);
				AsynchronousOperationThread[] arr4Class = new AsynchronousOperationThread[nThreads];
				for (int i=0; i<nThreads; i++)
				{
					AsynchronousOperationThread forClass = new AsynchronousOperationThread();
					forClass.start();
					// 0 or less leaves the queue unlimited.
					if (maxTasksInQueue>0)
						forClass.SetLimitation(cTask, maxTasksInQueue);
					arr4Class[i] = forClass;
					sm_ids.add(forClass.getId());

				}					
				sm_Dedicated.put(cTask, arr4Class);
			}
		}		
	}

	private static void initReserved() {
		// Refills only when empty, back up to RESERVED_THREADS.
		if (sm_ReservedOneTime.size() == 0)
			for (int i = 0; i < RESERVED_THREADS; i++)
			{
				sm_ReservedOneTime.add(new ReservedThread());
			}				
	}
}
