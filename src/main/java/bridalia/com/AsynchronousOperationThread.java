/*
 * Runs AsynchronousTask objects one at a time on a worker thread, taking them from a queue. mQueue
 * is both the lock and the wait monitor: run waits on it while the queue is empty, Add enqueues
 * and notifies the waiting worker, and Stop clears the run flag and notifies. SetLimitation caps
 * how many queued tasks an ITask class may have, and Add drops the oldest queued tasks beyond that
 * cap. m_nWorks counts the task now running, so pendingTaskCount includes it.
 */
package bridalia.com;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class AsynchronousOperationThread extends Thread {
	Queue<AsynchronousTask> mQueue = new LinkedBlockingQueue<AsynchronousTask>();

	volatile int m_nWorks;
	boolean m_bRun;
    volatile long m_lID;
    volatile boolean mbPending;
    volatile AsynchronousTask m_current;
    /**
     * Maps the class of a task's mITask to the most tasks of that class allowed to wait in the
     * queue.
     */
    HashMap<Class,Integer> m_limitations;

   AsynchronousTask getCurrentTask() {return m_current;}
   /**
    * With two tasks queued and one executing, this returns 3.
    */
   int pendingTaskCount() {  synchronized (mQueue) {return mQueue.size() + m_nWorks;}   }
   void SetLimitation( Class c, int i ){ synchronized (mQueue) { m_limitations.put(c, i);}  }

	   public AsynchronousOperationThread(){
		   m_current=null;
		   m_limitations = new HashMap<Class,Integer>();
		   m_nWorks=0;
		   m_bRun = true;
           mbPending=false;
           m_current =null;
		   }
	   public void run() 
	   {
		   	AsynchronousTask next = null;
		   	m_lID = Thread.currentThread().getId();
		   while(m_bRun)
		   {
		   next = null;
		   synchronized(mQueue)
		   {
		  try {
			if(mQueue.size()==0){
				// Set under the lock before wait releases it, so Add sees the flag and sends the
				// notify that wakes this thread.
				mbPending=true;
				LOG.out("???pending thread "+m_lID);
				mQueue.wait();
			}
			
			mbPending=false;
	        if(!m_bRun)return;
	        
			// A wake-up with an empty queue loops back and waits again.
			if(mQueue.size()==0) continue;
			
	        next = mQueue.poll();
	        m_current = next;
            LOG.out("!!! thread "+m_lID+" start executing "+next.toString());
	        m_nWorks++;
		  } catch (InterruptedException e) {e.printStackTrace();}
		   } // end sync

	        // The task runs outside the lock, so Add and cancel are not blocked while it executes.
	        if(!(next==null))
	        {
	        	next.exec();
                LOG.out("end executing in"+m_lID);
               m_current=null;
	        	m_nWorks--;
				if(m_nWorks<0) m_nWorks=0;
	        }
	              
	        }// end while
	   }//end run()
	   
	   
	   void Stop() {
		 	// A running task finishes first; tasks still queued are then left unrun.
		 	m_bRun=false;
		   	synchronized(mQueue)
		   	{
		   		mQueue.notify();
			}
	   		}
	   
	   void Add(AsynchronousTask t){
		   synchronized(mQueue)
		   {
		   mQueue.add(t);
		   Class c = t.mITask.getClass();
		   // The check runs after the add, so the new task counts toward the cap.
		   CheckForTaskLimitations(c);
           LOG.out("  ++thread "+m_lID+" added task in Q"+mQueue.size()+" in process "+m_nWorks);
		   if(mbPending)
           mQueue.notify();
		   } // end sync
		   }

	   private void CheckForTaskLimitations(Class c) {
		   if(m_limitations.containsKey(c))
		   {
		   int lenQ = mQueue.size();
		   int nExceeds;
		   int i;
		   AsynchronousTask taskTst;
		   Class cTst;
		   ArrayList<AsynchronousTask> collClass = new  ArrayList<AsynchronousTask>();
		   Iterator<AsynchronousTask> itQueue = mQueue.iterator();
		   for(i=0;i<lenQ;i++)
		   {
			   taskTst = itQueue.next();
			   cTst = taskTst.mITask.getClass();
			   if(cTst.equals(c))
			   {
			   collClass.add(taskTst);   
			   }
		   }
		   // With a limit of 2 and a queue of A1, B, A2, A3 (A1 to A3 of class A), nExceeds is 1
		   // and A1 is removed. When the count is at or below the limit, nothing is removed.
		   nExceeds=collClass.size() - m_limitations.get(c);
		   // drop the oldest queued tasks of this class beyond the limit
		   for(i=0;i<nExceeds;i++)
			  mQueue.remove(collClass.get(i));
		   }
	   }

	   /**
	    * Only a queued task can be cancelled; a running task is no longer in the queue, so this
	    * returns false for it.
	    */
	   public boolean cancel(AsynchronousTask asynchronousTask) {
		   boolean bRet = false;
		   synchronized(mQueue)
		   {
			   if(mQueue.contains(asynchronousTask)){
				   mQueue.remove(asynchronousTask);
				   bRet = true;
			   }
			   }
		   return bRet;
	   }

	   

	}
