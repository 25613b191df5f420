/*
 * A LinearLayout that reports its on-screen position and size to one subscribed ILayoutChanged
 * listener on each layout pass, and finds a child or descendant view by String tag.
 */
package com.si.sk.ime.server;

import CyleVel.com.CoreFacade;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SkGenericLinearBottomBar extends LinearLayout implements IReplicatesLayout
{
	ILayoutChanged m_ILayoutListener = null; 
	public SkGenericLinearBottomBar(Context context, AttributeSet attrs) 
	{

		super(context, attrs);
	}

	public SkGenericLinearBottomBar(Context context) 
	{
    super(context);
    if(CoreFacade.DEBUG_PRINT.USE_LOG)
   	 CLog.d("debug.newBar","in BottomBar  ");
	}

	@Override
	public void subscribe(ILayoutChanged iCallback)
	{
		// Replaces any earlier listener; only one is kept.
		m_ILayoutListener = iCallback;
	}


	@Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) 
   {
		Log.d("screen_manager.sizes", String.format("%d %d %d %d", l, t, r, b));
		if(m_ILayoutListener != null)
		{
			int[] arrPos = new int[2];
			getLocationOnScreen(arrPos);
			// Position is the on-screen location; size is r - l by b - t, so bounds 0, 0, 480, 120
			// report width 480 and height 120.
			m_ILayoutListener.changed(this, arrPos[0], arrPos[1], r - l, b - t);
		}
      super.onLayout(changed, l, t, r, b);
   }
	
	public View getViewFromTag(String sTag)
	{
	 View result = null;
	 
	 if(sTag == null || "".equals(sTag))
	  return null;
	 
   int count = getChildCount(); 
   // Children are checked in order and the first match wins; for a group child, the match may be
   // the group itself or any view inside it.
   for(int i=0; i<count; i++)
   {
    View view = getChildAt(i);
    // search inside nested groups instead of recursing into this bar again
    if(view instanceof ViewGroup)
    {
     View found = ((ViewGroup)view).findViewWithTag(sTag);
     if(found != null)
      view = found;
    }
    
    Object oTag = view.getTag();
    if(oTag instanceof String)
     if(sTag.equals((String)oTag))
     {
      result = view;
      break;
     }
   }
   
   return result;
	}
}
