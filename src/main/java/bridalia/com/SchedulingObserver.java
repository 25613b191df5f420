package bridalia.com;

import java.util.ArrayList;

/**
 * SchedulingObserver manages scheduled tasks, executing them on a regular time interval or on demand
 * @see bridalia.com.ScheduledTask
 * @see bridalia.com.SchedulingObserver
 * @see bridalia.com.ThreadPooling
 */
public class SchedulingObserver extends Thread{
	/**
	 * Defines interface to manage queue by managed tasks 
	 */
	class callback implements ISchedulerCallback
	{
		/**
		 * Allocates task by regular flow (not called from task's workflow)
		 */
		@Override
		public void newTask(AsynchronousTask newTask) {
			// The cast requires a ScheduledTask. The contains check keeps a task from being queued
			// twice, so a second submit of the same task is a no-op.
			synchronized (mQueue)
			{
				if (!mQueue.contains(newTask))
				{
					mQueue.add((ScheduledTask)newTask);				

					// While frozen the loop is not woken here; the task waits for Unfreeze, which
					// always notifies.
					synchronized(m_Semaphore)
					{
						if (!m_bBlock)
							m_Semaphore.notify();	// wake-up
					}
				}
			}
		}

		/**
		 * Deploys modified task in the queue of un-time interval
		 */
		@Override
		public void UpdateTask(ScheduledTask task) {			
			synchronized(mQueue)
			{
				// The task may have been removed before this call; an update then does nothing and
				// nothing is re-queued.
				if (!mQueue.contains(task))
						return;	// might be removed in the mean time. 
				// shift position by latest interval
				int len = mQueue.size();
				int i =0;
				// try to find this task
				for (; i<len; i++)
					if (mQueue.get(i).equals(task))
					{
						mQueue.remove(i);
						break;					
					}					
				// The found task was removed above, so it is appended and ends up last in the
				// queue.
				if (i <= mQueue.size())
					mQueue.add(task);	// inserted, re-added at the end
				else
					mQueue.set(i, task);			
			}
			// Wakes the loop so it recomputes its wait from the updated intervals.
			synchronized(m_Semaphore)
			{
				m_Semaphore.notify();
			}			
		}
		@Override
		public void RemoveTask(ScheduledTask task) {
			synchronized(mQueue)
			{
				int len = mQueue.size();
				// try to find this task
				for (int i=0; i<len; i++)
					if (mQueue.get(i).equals(task))
					{
						mQueue.remove(i);
						break;
					}				
			}
		}
		@Override
		public boolean onSleep(AsynchronousTask asynchronousTask) {			
			return true;
		}
		@Override
		/**
		 * Intended to remove task from the scheduling queue immediately
		 */
		public void cancel(AsynchronousTask aTask) {
			RemoveTask((ScheduledTask)aTask);					
		}
	}
	/**
	 * Synchronization primitive to support thread's starting process
	 */
	protected static class state
	{
		/**
		 * Starts true so that the loop's first pass releases the caller blocked in getInstance.
		 */
		boolean m_bRestarting = true;
	}
	protected static state sm_WaitThreadStart = new state();
	/**
	 * Reference to singleton instance
	 */
	static SchedulingObserver sm_theInstance = null;
	/**
	 * Synchronization primitive
	 */
	static Object sm_SyncInstance = new Object();
	/**
	 * unordered queue of the managed tasks
	 */
	ArrayList<ScheduledTask> mQueue = new ArrayList<ScheduledTask>();
	/**
	 * This semaphore used by task-scheduling process
	 */
	Object m_Semaphore = new Object();
	/**
	 * true if thread has already started and not stopped
	 */
	boolean m_bRunning = false;
	/**
	 * false in case this thread has been stopped
	 */
	boolean m_bRun = true;
	/**
	 * execution flow blocked (rebuild)
	 */
	boolean m_bBlock = false;
	/**
	 * Singleton
	 */
	protected SchedulingObserver()
	{
	}
	/**
	 * (name is irrelevant) In general it is a number of assigned tasks. 
	 * In implementation it is immediately Queue storage size
	 * Intended for both regular tasks and TTL tasks
	 * @return queue storage size
	 */
	int pendingTaskCount()
	{
		synchronized (mQueue)
		{
			return mQueue.size();
		}
	}
	/**
	 * halt execution
	 */
	public void Freeze()
	{
		// This does not notify; a loop already waiting keeps sleeping until its timeout or another
		// notify.
		m_bBlock = true;	// halts execution 
	}
	/**
	 * resume execution flow
	 */
	void Unfreeze()
	{
		m_bBlock = false;
		synchronized (m_Semaphore)
		{
			m_Semaphore.notify();
		}
	}
	/**
	 * Executing thread implementation
	 */
	public void run()
	{
		m_bRunning = true;

		while(m_bRun)
		{
	       // Suspend execution until the earliest task is due or the semaphore is notified
			synchronized(m_Semaphore) 
			{	
				// Stays Long.MAX_VALUE when the queue is empty or frozen, so the loop sleeps until
				// notified. A task with m_interval 0 also gives an untimed wait, since wait(0)
				// waits for a notify; any other task is waited for until its m_next, at least 1 ms.
				long lTime = Long.MAX_VALUE;
				int len = mQueue.size();
				long lNow = System.currentTimeMillis();

				for (int i=0; i<len && !m_bBlock; i++)
				{
					ScheduledTask next = mQueue.get(i);
					if (next == null)
						continue;
					long lDue = next.m_interval == 0 ? 0 : Math.max(1, next.m_next - lNow);
					if (lTime > lDue)
						lTime = lDue;
				}			
				// This runs once, on the first pass, before the first wait; later passes skip it.
				synchronized(sm_WaitThreadStart)
				{
					if (sm_WaitThreadStart.m_bRestarting)
					{
						sm_WaitThreadStart.m_bRestarting = false;
						sm_WaitThreadStart.notify();	// there is a Waiter on this event
					}
				}
				try {
					// wait releases m_Semaphore, which lets newTask, UpdateTask, Stop and Unfreeze
					// take it and notify.
					m_Semaphore.wait(lTime);	// Suspend until this object is awakened.									
				} catch (InterruptedException e) 
				{	
					e.printStackTrace();
				}
				// Checked right after waking, so a Stop never lets another round of exec run.
				if (false == m_bRun)
					break;	
				if (m_bBlock)
					continue;
				if (mQueue.size() == 0)
					continue;
				int len1 = mQueue.size();

				// Unless frozen, every non-null queued task gets exec on each wake-up, in queue
				// order, while m_Semaphore is held.
				for (int i=0; i<len1; i++)
				{
					ScheduledTask next = mQueue.get(i);
					if (next == null)
						continue;
					next.exec();
				}
			}
		}
		m_bRunning = false;
	}
	/**
	 * @return true in case singleton itself is running
	 */
	public boolean isRunning() {
		return m_bRunning;
	}
	/**
	 * requests for auto-stop
	 */
	public void Stop() {
		m_bRun = false;
		synchronized (m_Semaphore)
		{
			m_Semaphore.notify();
		}		
	}
	/**
	 * @param cls instance of Class
	 * @return ScheduledTask instance which was assigned for class
	 */
	public ScheduledTask getTaskByImplementer(Class cls) {
		synchronized (mQueue)
		{
			int len = mQueue.size();				
			for (int i=0; i<len; i++)
			{
				ScheduledTask t = mQueue.get(i);
				// Matches the exact class only, not subclasses; the first match wins and null
				// means none.
				if (t.mITask.getClass().equals(cls))
					return t;
			}
			return null;
		}
	}
	/**
	 * ScheduledTask factory method
	 * @param taskImplementer ITask to schedule
	 * @param ObjectData Object to share with ITask during the workflow via ScheduledTask's getData method 
	 * @param IEvents to be notified on status changing
	 * @param IReport to make reports from TTL tasks
	 * @return the newly created task
	 */
	public ScheduledTask createNewTask(ITask taskImplementer, Object ObjectData, ITaskSchedulingEvents IEvents, ITaskProgressReport IReport)
	{
		// Each task gets its own callback bound to this observer's queue.
		ScheduledTask newTask = new ScheduledTask(taskImplementer, ObjectData, IEvents, new callback(), IReport);						
		return newTask;
	}
	/**
	 * Completely remove task from queue
	 * @param task to remove
	 */
	public void RemoveTask(ScheduledTask task)
	{
		int len, i;
		synchronized (mQueue)
		{
			len = mQueue.size();		
			// Scans from the end and removes one match, clearing its callback.
			for (i=len-1; i>=0; i--)
			{
				ScheduledTask curr = mQueue.get(i);
				if (task.equals(curr))
				{
					task.mCallback = null;	// release the callback reference
					mQueue.remove(curr);
					break;
				}				
			}
		}	
	}	
	/**
     * Get an instance of this thread.
	 * @return singleton
     */
	public static SchedulingObserver getInstance()
	{
		// The lock makes sure only one observer is created and started.
		synchronized(sm_SyncInstance)
		{
			if (sm_theInstance == null)
			{
				sm_theInstance = new SchedulingObserver();
				sm_theInstance.start();
				
				synchronized(sm_WaitThreadStart)
				{
					// Wait until the new thread signals that it has started
					try {
						while (sm_WaitThreadStart.m_bRestarting)
							sm_WaitThreadStart.wait(); // Suspend execution of the calling thread
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}	
			}
			return sm_theInstance;
		}
	}
}
