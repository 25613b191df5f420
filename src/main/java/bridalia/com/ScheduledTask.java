/*
 * A task meant to repeat on an interval. exec runs the task only when the current time has reached
 * m_next, then moves the schedule on by m_interval from the due time that just ran. The first due
 * time is one hour after construction unless a scheduling call changes it.
 */
package bridalia.com;

public class ScheduledTask extends AsynchronousTask 
{
	long m_lStart;
	protected long m_next;
	protected long m_interval;
	private long m_lBase;
	protected final static int SEC=1000;
	protected final static int MIN=60000;//60 * SEC
	protected final static int HOUR=3600000;//60*MIN;
	protected final static int DAY=86400000;//24 * HOUR

	public ScheduledTask(ITask task,Object Data,ITaskSchedulingEvents IEvents,IThreadCallback Callback,ITaskProgressReport ITaskProgress)
	{
		  super(task,Data,IEvents,Callback,ITaskProgress);
	////the next moment
	      m_lStart = System.currentTimeMillis(); 
	      m_next = m_lStart + HOUR;
	      m_interval = HOUR;
	      m_lBase = m_lStart;	
	      }
	
	/**
	 * Changes only the interval; the next due time stays as it was until the next run.
	 */
	public void setInterval( long mlsc )
	{
		m_interval = mlsc;
	}
	
	public void setSchedulingInterval(int days,int hours,int minutes,int seconds,int msc)
	{
	// days 0, hours 0, minutes 5, seconds 0, msc 0 give an interval of 300000 ms and a next due
	// time of m_lBase plus 300000. m_lBase is the last due time, not the current time.
	m_next = m_lBase + (m_interval = (long)days * DAY + (long)hours*HOUR + (long)minutes*MIN + (long)seconds*SEC + msc );
	}
	
	public void SetSchedulingInterval(int nDays,int nHours,int nMinutes,int nSec)
	{
	m_next = m_lBase + (m_interval = (long)nDays * DAY + (long)nHours*HOUR + (long)nMinutes*MIN + (long)nSec*SEC );
    // If the callback is not an ISchedulerCallback, the ClassCastException is swallowed and the
    // new schedule still applies.
    try{
    ((ISchedulerCallback)mCallback).UpdateTask(this);
    	}catch( Exception ex ){}
	}

	protected void exec()
	{

		 // A call made before the due time does nothing.
		 if(System.currentTimeMillis() >= m_next)
		 {
		  super.exec();
		  // Counting from the due time rather than the finish time keeps the run times fixed: due
		  // at 0 and run at 180000 with a 3600000 interval, the next due time is 3600000.
		  m_lBase=m_next;
		  m_next += m_interval; 
		 }
	}

	public void Remove() {
		((ISchedulerCallback)mCallback).RemoveTask(this);
	}
}
