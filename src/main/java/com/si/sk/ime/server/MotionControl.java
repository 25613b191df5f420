/*
 * Turns Android MotionEvents into per-pointer MotionVector records kept in m_MotionSources, keyed
 * by pointer id. A down creates and stores a vector, and a move or up updates the stored one. An
 * up also hands the vector to m_Post and drops it from the map. The view-aware GetMotionInfo first
 * loads m_iShift with the view's screen position, and the one-argument form adds m_iShift to every
 * coordinate, which makes it absolute.
 */
package com.si.sk.ime.server;

import CyleVel.com.MotionControlBase;

import android.view.MotionEvent;
import android.view.View;

public class MotionControl extends MotionControlBase {

	protected MotionControl()
		throws MotionControl_IllegalGeneration {
		
		
		
	}
	
	
	
	public MotionVector GetMotionInfo(View view,MotionEvent event){
        m_iShift = new int[2];

		if (view!=null)
			view.getLocationOnScreen(m_iShift);

		return  GetMotionInfo(event);
	}

	/**
	 * Collects each tracked vector's attached UI object, in key-set order.
	 */
	public Object[] getAttachedUI() {

		Object[] Ids   = m_MotionSources.keySet().toArray();
		int iRegistered = Ids.length;
		Object[] res = new Object[iRegistered];

		for (int i=0;i<iRegistered;i++){

			res[i] = m_MotionSources.get(Ids[i]).m_oAttachedUI;


		}

		return res;
	}



    protected MotionVector GetMotionInfo(MotionEvent event){

		MotionVector res = null;

		int iRegistered = m_MotionSources.size();

		m_iRecentChannel = -1;

		int iAction = event.getAction(),
			id;

		Object[]  Ids = m_MotionSources.keySet().toArray();

		iRegistered = Ids.length;

		// Example: ACTION_POINTER_DOWN for the second pointer is 0x0105; (0x0105 & 0xff00) >> 8
		// gives index 1. For ACTION_MOVE these bits are zero, so index is 0.
		int index = (iAction & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

  float iX =  event.getX()
					+ m_iShift[0],

  iY = event.getY()
					+ m_iShift[1];

		boolean bCancel =
       		iAction == MotionEvent.ACTION_CANCEL;

		if (iRegistered >0) {

                 int iChannel = m_MotionSources.get(   Ids[iRegistered - 1]   ).iChannel ;
		}

		try {
			boolean bIsUp = IsUp(iAction);

			int iActionCode = -256;

			// For a move or up, an id missing from the map returns null, so untracked pointers are
			// ignored.
			if (iAction == MotionEvent.ACTION_MOVE
					|| bIsUp
					){
				

				if (index < 0)
								return null;

				id = event.getPointerId(index);

				if (id < 0)
								return null;

				m_iRecentChannel = id;

				if	(!m_MotionSources.containsKey(id))
								return null;
				m_iRecentChannel = id;

				// 1 = up, 0 = move
				iActionCode = bIsUp ? 1 : 0;

			}

			else if (IsDown(iAction)) {
				
			   // For a down, the coordinates come from the pointer at that index, and the fresh
			   // vector replaces any earlier one with the same id; the action code stays -1.
			   index = (iAction & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

			   if (index>=0){

				    iActionCode = -1;
				   
				    iX =  event.getX(index)
						   + m_iShift[0];
					 
				    iY =  event.getY(index)
							   + m_iShift[1];
				    
				    
				    m_iRecentChannel = event.getPointerId(index);
				    
 				   MotionVector vec = new MotionVector(iX,iY,m_iRecentChannel);

				   m_MotionSources.put(
						   m_iRecentChannel
						   ,vec
						   
						   );
			   }

						  			   
			   // we have placed it, initial layout for first value
 
			}
			
			// every other message should be fetched already and kept

			if (m_iRecentChannel < 0)
                 return res;

         res = m_MotionSources.get(m_iRecentChannel);

			// A cancelled vector is flagged and returned before the up bookkeeping, so it stays in
			// the map.
			if (res!=null && bCancel){

      			res.m_iMotionCode = 1;

				res.m_bCancelled = true;

				return res;
			}


			res.m_iMotionCode = iActionCode;

			res.iEvent = event.getAction();

			res.iChannel = m_iRecentChannel;

			doStartDistance(res, iX, iY);


			// After the up is processed, the vector is kept in m_Post with its channel and removed
			// from the map, freeing the id for the next down.
			if (iActionCode == 1) {

    			ControlLastMove( res ,  iX ,  iY);


      			m_Post = new PostProcessingRemain();

				m_Post.m_iChannel =  m_iRecentChannel ;

				m_Post.m_Vector =  m_MotionSources.get(m_iRecentChannel)
				;

				m_MotionSources.remove(m_iRecentChannel);

      }


			if (iActionCode == 0) {

				res.m_iMotionCode
						= 0;

      				if (res.get_MotionRange() > 30){
      				}

					// A move is suppressed (null result) when ControlLastMove returns false.
					if (
         				ControlLastMove(res,iX,iY
            				)  == false
								)

						return null;

			}

			// The recent point is updated only on the paths that return the vector.
			res.m_RecentPoint.x = iX;
			res.m_RecentPoint.y = iY;

			return res;
		}
		catch (Exception e){

     		 // Any exception is logged and the method returns null; the finally block records the
     		 // action in every case.
     		 CLog.d("debug.exception", "380 Message = "+ e.getMessage());
		}
		finally{
      		m_iLastAction = iAction;
		}

		return null;

	}
	
	

	}
