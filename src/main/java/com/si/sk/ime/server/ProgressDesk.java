/*
 * Shows loading progress in a popup, either as a standalone 100-by-100 PopupWindow placed over the
 * main view or by temporarily swapping the content view of a shared popup handed in through
 * RedirectProgressDisplay. Callers go through IProgress: start, Loading and end each post a
 * Synchronizer to the desk's Handler, so the view changes they trigger happen on that handler's
 * thread. Queued desks wait in the static ProgressSite queue; only the head is made ready through
 * nowYou, and when it ends it passes the popup to the next desk or puts the saved view back.
 * InitProgressSite must run before desks are queued, since queued desks take their handler from
 * its array. m_Container is static, so all instances share one popup reference.
 */
package com.si.sk.ime.server;

import CyleVel.com.CoreFacade;
import CyleVel.com.IProgress;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.sk.ime.wearable.R;

import java.util.ArrayList;

public class ProgressDesk implements IProgress  
{
   ViewGroup                      m_Layout;
   ProgressBar                    m_Progress;
   Handler                        m_Handler;
   /**
    * Static: every instance reads and writes this same reference, so constructing or attaching one
    * desk changes what the others see.
    */
   public static PopupWindow      m_Container;
   /**
    * Set by nowYou once the layout is inflated; queued desks ignore Synchronizer messages until it
    * is true.
    */
   boolean                        m_bReady  = false;
   /**
    * Set after ControlAttachment swaps m_Layout into the popup, so repeated messages do not swap
    * it again.
    */
   boolean                        m_bStarted = false;
   boolean                        sm_bShow;
   static ProgressSite            sm_ProgressSite = new ProgressSite();
   /**
    * Index into ProgressSite.m_Handlers taken from the queue size at construction, or -1 when the
    * queue already held 15 desks and no handler was assigned.
    */
   int                            m_iQ       = -1;
   String                         m_sCurrentInstance = "";

   /*
    * when true this instance displays its progress in the shared PopupWindow ProgressDesk.m_Container
    * that was handed over through ProgressDesk.sm_ProgressSite.
    * 
    * Instances wait in the queue of ProgressDesk.sm_ProgressSite. When an instance ends, the next
    * instance in the queue takes over the popup; if the queue is empty the previous content view
    * is restored.
    */
   boolean                                  m_bWaitForContainer = false;
   /**
    * View put back into the shared popup when the last queued desk ends; its Context is also used
    * by nowYou to inflate the layout.
    */
   View                                     m_Back;

   /**
    * Shared state for redirected display, guarded by synchronizing on sm_ProgressSite: the popup,
    * the view to restore, the waiting desks in order, and a fixed pool of handlers.
    */
   public static class ProgressSite    
   {
      static final int                                MAX_QUEUE_SIZE = 15;
      PopupWindow                                     m_Popup;
      View                                            m_RestoreOnEnd;
      ArrayList<ProgressDesk>                         m_Queue = new ArrayList<ProgressDesk>();
      Handler[]                                       m_Handlers = new Handler[MAX_QUEUE_SIZE];
      public  ProgressSite()
      {
      }
      
      boolean isRunnable()
      {
                 // True only when the restore view is attached to a window, that is, has a
                 // non-null window token.
                 return ((m_Popup != null  ||  m_RestoreOnEnd != null)  &&  m_RestoreOnEnd.getWindowToken() != null);        
      
      }
   };
   
   
   /**
    * Posted by go() so that nowYou runs on the desk's handler thread rather than the caller's.
    */
   private class handleGO implements Runnable
   {

      @Override
      public void run()
      {
         CLog.d("debug.progress", " handleGO.run()...");
         nowYou();
      }  
   }
   public static void InitProgressSite()
   {
      // Each Handler binds to the calling thread's Looper, so this must run on a looper thread and
      // before attachToProgressSite, whose constructor reads these slots.
      for (int iT = 0; iT < ProgressSite.MAX_QUEUE_SIZE; ++iT)
      {
      sm_ProgressSite. m_Handlers[iT] = new Handler();
      }
   }
   private void go()
   {
      CLog.d("debug.progress", " method go");
      m_Handler.post(new handleGO());
  }

   public static int RedirectProgressDisplay(PopupWindow wnd,View vScreenToRestoreOnDone)
   {
      synchronized (sm_ProgressSite)
      {
         sm_ProgressSite.m_Popup = wnd;
         sm_ProgressSite.m_RestoreOnEnd = vScreenToRestoreOnDone;
         ArrayList<ProgressDesk> q = sm_ProgressSite.m_Queue;
         String sQ = String.valueOf(q.size());
         CLog.d("debug.progress", "RedirectProgressDisplay q size=" + sQ);
         
         // only the first queued instance is attached
         for (int iLive = 0; iLive < q.size(); ++iLive)
         {
            ProgressDesk curr = q.get(iLive);
            // Attach posts itself on the head desk's handler, which then points m_Container and
            // m_Back at the new popup and marks that desk ready; the others wait for
            // handleRedirectedDisplayCase.
            curr.new Attach(wnd,vScreenToRestoreOnDone);
            break;
         }
         // Returns how many desks are waiting, 0 when none will use the popup.
         return sm_ProgressSite.m_Queue.size();         
      }   
   }


   public static IProgress attachToProgressSite()
   {
      synchronized (sm_ProgressSite)
      {
         ProgressDesk IRes = new ProgressDesk(sm_ProgressSite.m_Popup,sm_ProgressSite.m_RestoreOnEnd);
         // Only a desk that starts an empty queue is made ready right away; later ones are
         // activated when the desk ahead of them ends. Example: with two desks queued, the new one
         // gets m_iQ 2 and waits.
         if (sm_ProgressSite.m_Queue.size() == 0  &&  sm_ProgressSite.isRunnable())
         {
            IRes.go();
         }
         // Added after the size check so that go() fires only for the first desk.
         sm_ProgressSite.m_Queue.add(IRes);
         return IRes;
      }
   }

   /**
    * Drops the site popup, restore view and every queued desk, so desks attached afterwards are
    * not made ready until RedirectProgressDisplay supplies a popup again.
    */
   public static void OutOfUI()
   {
      synchronized (sm_ProgressSite)
      {
      CLog.d("debug.progress", "OutOfUI");
      sm_ProgressSite.m_Popup = null;
      sm_ProgressSite.m_RestoreOnEnd = null;
      sm_ProgressSite.m_Queue.clear();
      return;
      }
   }
   
   /**
    * Constructing it posts it immediately; run then hands the given popup and restore view to the
    * outer desk and makes it ready.
    */
   class Attach implements Runnable   
  {  
     PopupWindow m_popup;
     View       m_toRestore;
     
     Attach(PopupWindow wnd,View viewRestore)
     {
        m_popup = wnd;
        m_toRestore = viewRestore;
        m_Handler.post(this);
     }
     
     @Override
     public void run()   
     {   
        m_Container = m_popup;
        m_Back = m_toRestore;
        nowYou();
     }   
  } 


  /**
   * Queued-mode constructor: writes the static m_Container and takes the handler slot matching the
   * current queue length.
   */
  ProgressDesk(PopupWindow wnd,View viewRestore)
   {
      m_Container = wnd;
      m_Back = viewRestore;
      m_bWaitForContainer = true;
      m_iQ = sm_ProgressSite.m_Queue.size();
      if (m_iQ >= ProgressSite.MAX_QUEUE_SIZE)
      {
        m_iQ = -1;// ran out of handlers
      }
      else
      {
        m_Handler = sm_ProgressSite.m_Handlers[m_iQ];
      }
   }


   /**
    * Standalone constructor: inflates the layout now and leaves m_bWaitForContainer false, so
    * start creates its own popup in intShow.
    */
   ProgressDesk(Context ctx)
   {
      Init(ctx);
   }

    /**
     * One message for the handler thread: a stop request, a start request, or otherwise a progress
     * value to set on the bar.
     */
    class Synchronizer implements Runnable
    {
       int m_iProgress      = 0;
       boolean m_bStart    = false;
       boolean m_bStop     = false;

       /**
        * Returns false for standalone desks so run dismisses their popup instead; for queued desks
        * it always returns true after leaving the queue and either handing the shared popup to the
        * new head or restoring m_Back.
        */
       boolean handleRedirectedDisplayCase()
       {
          boolean bHandled = true;
          CLog.d("debug.progress", "handleRedirectedDisplayCase"); 
          boolean bRestore = true;
          if (m_bWaitForContainer == false)
          {
             return false;
          }
          ArrayList<ProgressDesk> q = null;
          synchronized (sm_ProgressSite)
          {
             ProgressDesk next = null;
             sm_ProgressSite.m_Queue.remove(ProgressDesk.this);
             q = sm_ProgressSite.m_Queue; 
             CLog.d("debug.progress", "!!!After remove qSize=" + q.size());

             if (q.size() != 0)
             {
                CLog.d("debug.progress","hNext guy pending");
                next = q.get(0); 
                bRestore = false;
                m_Container = sm_ProgressSite.m_Popup;
                next.m_Back = sm_ProgressSite.m_RestoreOnEnd;
                if (next.m_iQ == -1)
                {
                   // A desk created past the 15-handler limit borrows the handler of the desk that
                   // is ending.
                   next.m_Handler = m_Handler;
                }
                // Called directly on this thread, so the next desk's layout and handler are
                // created here, while the site lock is held.
                next.nowYou();
             }
          }
          if (bRestore)
          {
          // After you finished it is over.
          try
          {
             CLog.d("debug.progress"," END ->Restoring...." + m_Back);
             m_Container.setContentView(m_Back);
          }            
          catch(Exception pe)
          {
             CLog.d("debug.exception", "388 Message = " + pe.getMessage());
             CLog.d("debug.progress"," !!!! EXCEPTION=." + pe.getMessage());
          }
          m_Container = null;
          }
          // Clearing these means later messages for this desk do nothing until nowYou runs again.
          m_Layout = null;
          m_bReady = false;
          m_bStarted = false;
          CLog.d("debug.progress","Restored previous content view");
          return bHandled;
       }

       
       @Override
       public void run()
       {
          // Messages are dropped when the main view has no window and no popup is held.
          if ( !validateInstance() )
          {
             return; 
          }
          
          if (m_bStop) 
          {
             CLog.d("debug.progress","stop, exit");
             // Queued desks finish through the hand-over; only standalone ones reach dismiss.
             if (handleRedirectedDisplayCase())
             {
               CLog.d("debug.progress","stop, exit");
                return;
             }
             try 
             {
                m_Container.dismiss();
                m_Container = null;
                CLog.d("debug.progress","Progress:Dismiss");
             } 
            catch (Exception pe)
            {
               CLog.d("debug.exception", "389 Message = " + pe.getMessage());
            }
            return;   
          }


          try 
          { 
             // Queued desks swap their layout in on the first message that arrives after nowYou;
             // messages before that are dropped.
             if (m_bWaitForContainer )
             {
               if (m_bReady == false)
               {
                  return;
               }
               ControlAttachment();
             }
             
             if (m_bStart)
             {
               CLog.d("debug.progress","Progress:Start");
                // For a queued desk the container is normally set here, so start only performs the
                // attachment above; a standalone desk with a popup already shown does not open a
                // second one.
                if (m_Container != null)
                   {
                      CLog.d("debug.progress","Already works. Return;");
                      return;
                }
                if (m_bWaitForContainer == false)
                {
                  intShow();
                  m_Progress.setProgress(0); 
                  m_bStart = false;
                }
              
             }
             else
             {
               CLog.d("debug.progress",CoreFacade.DEBUG_PRINT.Format("Setting %d",m_iProgress));
                m_Progress.setProgress(m_iProgress);
             }             
          } 
          catch(Exception pe)
          {
             CLog.d("debug.exception", "390 Message = " + pe.getMessage());
          }                
       }   
       
    }; 


    /**
     * Swaps m_Layout into the shared popup once per activation; it needs nowYou to have run, and a
     * failed swap leaves m_bStarted false so the next message tries again.
     */
    public void ControlAttachment()
    {
      if (m_bReady == false)
      {
         return;
      }

      if (m_bStarted == true)
      {
         return;
      }
      // there is a Progress to display. Replace content and activate
      try
      {
         // replace content view
         CLog.d("debug.progress","replace content view");
         m_Container.setContentView(m_Layout);
         CLog.d("debug.progress"," REPLACED for=" + m_Layout);
         m_bStarted = true;
      }            
      catch(Exception pe)
      {
         CLog.d("debug.exception", "391 Message = " + pe.getMessage());
         CLog.d("debug.progress"," EXCEPTION=" + pe.getMessage());
      }      
   }
    
    void Init(Context ctx)
    {
       // A desk keeps its first layout, bar and handler until m_Layout is cleared.
       if (m_Layout != null)
       {
          return;
       }
       LayoutInflater   inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);      
       m_Layout = (ViewGroup)inflater.inflate(R.layout.progress, null);
       m_Progress = (ProgressBar)m_Layout.findViewById(R.id.progress_load);       
       // Replaces any handler from the site pool with one on the calling thread's Looper, so later
       // messages run on whichever thread called Init.
       m_Handler = new Handler();
       
       CLog.d("debug.progress", "ProgressDesk.initView=" + m_Progress);
    
    }
    
    boolean validateEnvironment()
    {
      // Environment  
      MainView v = UrgentSharedData.sm_ViewCollection.m_MainView;
      if (v != null)
      {
         if (v.getWindowToken() == null)
         {
            // mainview not ready
            v = null;
         }
      }
      // True only when the main view exists and is attached to a window.
      return !(v == null  || v.getWindowToken() == null);
    }

    
    boolean validateInstance()
    {
      // A held popup is enough, so a desk can still finish after the main view has detached.
      if ( validateEnvironment()  ||  m_Container != null)
      {
         return true;
      }
      return false;
    }
    /**
     * For a queued desk whose site popup has been withdrawn, puts m_Back back into the held
     * container and drops the container and layout.
     */
    void validateDesk()
    {// Validate Container
       if (m_bWaitForContainer)
       {
          synchronized (sm_ProgressSite)
          {
             // the container was withdrawn: restore the previous content view
             if (sm_ProgressSite.m_Popup == null)
             {
                if (m_Container != null)
                {
                   try
                   {
                      m_Container.setContentView(m_Back);
                   }
                   catch(Exception pe)
                   {
                      CLog.d("debug.exception", "392 Message = " + pe.getMessage());
                   }
                }
                m_Container = null;
                m_Layout = null;
             }
          }
       }
    }
    
   void intShow()
   {
      boolean bEnv = validateEnvironment();

      
      if (m_bWaitForContainer)
      {
         return;
      }
      
      if (bEnv == false)
      { 
         return;
      }
      CLog.d("debug.progress", "Progress:run->intShow()");
      // Shown with Gravity.TOP and a y offset of -((display height / 2) - main view height) + 5;
      // with a display height of 800 and a main view 300 high that is -(400 - 300) + 5 = -95.
      m_Container = new PopupWindow(m_Layout, 100, 100);                  
      m_Container.setContentView(m_Layout);
      m_Container.setAnimationStyle(0); // disable transition
      
      // position progress bar relative to the main view
      m_Container.showAtLocation(UrgentSharedData.sm_ViewCollection.m_MainView, Gravity.TOP, 0, -((UrgentSharedData.sm_iDisplayHeight / 2) -
                 UrgentSharedData.sm_ViewCollection.m_MainView.getHeight() ) + 5); 
      CLog.d("debug.progress", CoreFacade.DEBUG_PRINT.Format("shown progress %s %s ",String.valueOf(m_Container),String.valueOf(m_Layout)));       
   }

   /**
    * Requires m_Back to be set, since its Context inflates the layout; the next Synchronizer
    * message then attaches the layout.
    */
   public void nowYou()
   {
      Init(m_Back.getContext());
      m_bReady = true;
      CLog.d("debug.progress","nowYou->Init- done,setReady");
   }

   @Override
   public void  end()                                                
   {
      synchronized (sm_ProgressSite)
      {
         CLog.d("debug.progress", "progressDesk.end");

         // A desk that never got a container or layout has nothing to take down, so it just leaves
         // the queue without posting a message.
         if (m_Container == null || m_Layout == null)
         {
            sm_ProgressSite.m_Queue.remove(this);
            CLog.d("debug.progress", "Removing from q");
            return ;
         }
      }
      Synchronizer Sync = new Synchronizer();
      Sync.m_bStop = true;
      Sync.m_bStart = false;
      CLog.d("debug.progress","ProgressDesk.end()");
   
      if (m_Handler != null)
      {
         // With no handler, as for a desk past the 15-slot limit that was never activated, no stop
         // message is sent.
         m_Handler.post(Sync);  
      }
   }
   @Override
   public void start()
   {
      CLog.d("debug.progress","ProgressDesk.start()");

      synchronized (sm_ProgressSite)
      {
         // Queued desks silently do nothing until a container and layout exist.
         if ((m_bWaitForContainer && m_Container == null) ||  m_Layout == null)
         {
            CLog.d("debug.progress","ProgressDesk.start()->Exit");
            return;
         }
      }
      
      if (m_Layout != null)
      {
         CLog.d("debug.progress","ProgressDesk.start()");
         Synchronizer Sync = new Synchronizer();
         Sync.m_bStart = true;
         Sync.m_bStop = false;
         try
         {
            CLog.d("debug.progress","ProgressDesk.start()");
            m_Handler.post(Sync);
         }
         catch(Exception pe)
         {
            CLog.d("debug.exception", "393 Message = " + pe.getMessage());
         }
      }
   }





   @Override
   public int Loading(String sOperation, float size)
   {
      CLog.d("debug.progress","progressDesk.Loading");
      int progress = 0;
      if (m_Container != null )
      {
         Synchronizer Sync = new Synchronizer();
         // size is a fraction: 0.375 gives 37, since the cast drops the remainder.
         Sync.m_iProgress =  (int) (size * 100);
            CLog.d("debug.progress",CoreFacade.DEBUG_PRINT.Format("Loading for %s %d",sOperation,Sync.m_iProgress));
   
         synchronized (sm_ProgressSite)
         {
            // Checked again under the lock because a desk that ends clears m_Container when it
            // restores the popup.
            if (m_Container == null)
            {
               return 0;
            }
         }
         m_Handler.post(Sync);
       } 
      // progress is never changed, so the method returns 0 in every path.
      return progress;
   }

  
   @Override
   public boolean isActive()
   {
      // True exactly when no popup reference is held.
      return m_Container==null;
   }
   
   
   @Override
   public void forceStop()
   {
      // Same path as end: queued desks leave the queue or hand over, standalone ones dismiss their
      // popup.
      this.end();
   }
}
