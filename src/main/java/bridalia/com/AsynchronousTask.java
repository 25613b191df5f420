/*
 * Wraps an ITask and its input data for execution on another thread. go records the start time and
 * hands the task to the callback's newTask. exec then runs it while holding mBlock, stores the
 * result or exception, marks it done, and wakes threads waiting on m_Sync. Update and cancel take
 * the same mBlock lock and throw TooLateException once the task is done.
 */
package bridalia.com;

public class AsynchronousTask 
{
	volatile	int  m_iStage;
	protected	boolean mbDone=false;
	boolean m_bPending ;
	/**
	 * Reset by go; both wait methods measure elapsed time from here.
	 */
	long m_lStartPending = System.currentTimeMillis();
	Object m_Sync=new Object();
	public Exception m_Exception=null; 
	DataBlock mBlock = new DataBlock(); 
	protected 	ITask  mITask; 
	private     Object m_oRes; 
    /**
     * 1,000,000 ms, about 16.7 minutes: the longest wait and the limit that decides the wait
     * methods' return codes.
     */
    long m_lDefaultWait = 1000000;
	
	protected   ITaskSchedulingEvents mIEvents;
	protected 	IThreadCallback mCallback;
	ITaskProgressReport mITaskProgress;
	
	class DataBlock
	{Object mData;
	}
	
	public class TooLateException extends Exception
	{
	TooLateException(){super("too_late");}
	}

	public AsynchronousTask(ITask task,Object Data,ITaskSchedulingEvents IEvents,IThreadCallback Callback,ITaskProgressReport ITaskProgress)
	{
	m_bPending = false;
	mBlock.mData=Data;
	mITask = task;
	mIEvents=IEvents;
	mCallback=Callback;
	mITaskProgress = ITaskProgress;
 	}

	public void Update(Object data) throws TooLateException
	{
		synchronized (mBlock) 
		{
		  // exec holds mBlock for the whole run, so a call made during execution blocks until the
		  // run ends and then throws.
		  if(mbDone)throw new TooLateException();
		  mBlock.mData=data;
		  }
	}//TODO with state
	
	public void cancel() throws TooLateException
	{
		synchronized (mBlock) 
		{
		 if(mbDone)throw new TooLateException();
	     mCallback.cancel(this);
	     }
	}

	public AsynchronousTask go()
	{
	// The pending flag and timestamp are set before newTask, so a waiter that starts right after
	// go already sees the task as pending.
	m_bPending = true;
	m_lStartPending = System.currentTimeMillis();

	mCallback.newTask(this);
	return this;
	}
	
	protected void exec()
	{
		synchronized (mBlock) 
		{
		       try {
				if(mIEvents != null ) mIEvents.beginExecuting();
			} catch (Exception e1) {}
		      try
		      {
	          // Stage is 0 while the task runs and 1 once it has finished, whether or not it
	          // threw.
	          m_iStage=0;
		      m_oRes = mITask.exec(mBlock.mData, mITaskProgress, mCallback);
		      } catch( Exception exRunning )
		      {  
			  try{m_Exception=exRunning;m_iStage=1;
		      try {
				if(mIEvents != null ) mIEvents.onException(exRunning);
			} catch ( Exception exChild ) {}
		      } finally {synchronized (m_Sync){m_bPending = false;m_Sync.notifyAll();}}
			  // The early return skips result(); the outer finally still sets mbDone and wakes the
			  // waiters.
			  return;
			  }finally { mbDone=true; synchronized (m_Sync){m_bPending = false;m_Sync.notifyAll();} } 
		      
		       // Waiters are woken in the finally above, before result() runs, so a thread
		       // returning from wait4Done may run before the listener gets the result.
		       m_iStage=1;
		      if(mIEvents != null ) 
		      try {
				mIEvents.result(m_oRes);
			} catch (Exception e) 
			{}
	}
	}

	/**
	 * Returns -2 when an events listener is set, so the caller relies on callbacks instead of
	 * waiting. Otherwise it calls onSleep if the task is pending and waits. It returns 1 when less
	 * than m_lDefaultWait has passed since go, -1 once that limit is reached, and 0 on interrupt.
	 */
	public int optionalWait(){
	 synchronized (m_Sync) {	
		if( mIEvents == null )
		{
			if(m_bPending) {
			 mCallback.onSleep(this);
			 try {
				m_Sync.wait(m_lDefaultWait);
			} catch (InterruptedException e) {e.printStackTrace(); return 0;}
			}
			return ( (System.currentTimeMillis() - m_lStartPending) < m_lDefaultWait )?1:-1;
			}
		return -2;
		}
	}

	/**
	 * Like optionalWait, but it waits even when a listener is set and never calls onSleep; a task
	 * finished within 5 s returns 1.
	 */
	public int wait4Done(){
     synchronized (m_Sync) {	
    	if(m_bPending)
    	   {
    		try {
    			m_Sync.wait(m_lDefaultWait);
			} catch (InterruptedException e) {e.printStackTrace(); return 0; }
    	   }	
    		return ( (System.currentTimeMillis() - m_lStartPending) < m_lDefaultWait )?1:-1;
    		}
	}

	public Object getResult(){
           return m_oRes;
	}

	public Exception getExceptionOccurred(){
	return m_Exception;
	}

	public int getStage(){
	return m_iStage;
	}
}
