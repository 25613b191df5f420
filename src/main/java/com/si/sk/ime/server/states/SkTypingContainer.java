/*
 * A LinearLayout whose prepare, reached through UILayoutsConnectionHub, finds its left_column and
 * right_column children by tag. It sets their layout weights from the longest symbol string of the
 * ViewSK views inside each column. Every constructor registers a new Prepare with the hub, which
 * keeps only the latest one.
 */
package com.si.sk.ime.server.states;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.si.sk.ime.server.UIUtilities.IVisitView;
import com.si.sk.ime.server.UIUtilities.Visits;

public class SkTypingContainer extends LinearLayout
{
	public SkTypingContainer(Context context)
	{
		super(context);
		//register nonfactory method protected void arrangeInternalProportions();
		UILayoutsConnectionHub.setPrepareTypingListener(new Prepare());
	}

	public SkTypingContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		//register nonfactory method protected void arrangeInternalProportions();
		UILayoutsConnectionHub.setPrepareTypingListener(new Prepare());
	}

	public SkTypingContainer(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		//register nonfactory method protected void arrangeInternalProportions();
		UILayoutsConnectionHub.setPrepareTypingListener(new Prepare());
	}

	/**
	 * Adapter that exposes arrangeInternalProportions through IPrepareTypingArea.
	 */
	class Prepare implements IPrepareTypingArea
	{
		public void prepare()
		{
			arrangeInternalProportions();
		}
	}
	
	/**
	 * The longer column gets its count times 100, and the shorter gets its count times 100 plus
	 * the added share. For example, left longest 10 and right 4 give 1000 and 400. Adding 30% of
	 * 600, which is 180, yields weights of 1000 for left and 580 for right.
	 */
	protected void arrangeInternalProportions()
	{
		LinearLayout left=(LinearLayout)Visits.traversalVisitViews(this, new VisitForTag("left_column"));
		LinearLayout right=(LinearLayout)Visits.traversalVisitViews(this, new VisitForTag("right_column"));

		// Without both tagged columns, nothing is changed.
		if ((left == null) || (right == null))
		{
			return;
		}

		VisitMaxSymbol maxLeft=new VisitMaxSymbol();
		VisitMaxSymbol maxRight=new VisitMaxSymbol();

		Visits.traversalVisitViews(left,maxLeft);
		Visits.traversalVisitViews(right,maxRight);

		int sum=maxLeft.m_maxSymb+maxRight.m_maxSymb;

		// Neither column holds any symbols, so the existing weights are kept.
		if(sum==0)
		{
			return;
		}

		int min=Math.min(maxLeft.m_maxSymb,maxRight.m_maxSymb);
		min*=100;
		int max=Math.max(maxLeft.m_maxSymb,maxRight.m_maxSymb);
		max*=100;
		// the narrower column gets 30% of the difference added
		float fAdd=(max-min)*0.30f;
		// The compound assignment truncates the float sum back to an int.
		min+=fAdd;
		LinearLayout.LayoutParams paramsLeft=(LinearLayout.LayoutParams)left.getLayoutParams();
		LinearLayout.LayoutParams paramsRight=(LinearLayout.LayoutParams)right.getLayoutParams();
		// Provisional values; the branch below overwrites both weights.
		paramsLeft.weight=maxLeft.m_maxSymb;
		paramsRight.weight=maxRight.m_maxSymb;


		// On equal counts the else branch runs, but min and max are then equal, so both weights
		// match.
		if (maxLeft.m_maxSymb > maxRight.m_maxSymb)
		{
			paramsLeft.weight=max;
			paramsRight.weight=min;
		}
		else
		{
			paramsLeft.weight=min;
			paramsRight.weight=max;
		}

	   // Setting the params again makes the layout apply the new weights.
	   left.setLayoutParams(paramsLeft);
	   right.setLayoutParams(paramsRight);
	}

	/**
	 * Finds the first visited view whose tag equals the given string.
	 */
	static class VisitForTag implements IVisitView<View>
	{
		boolean m_bFinish;
		String m_strTag;
		VisitForTag(String tag)
		{
			m_bFinish=false;
			m_strTag=tag;
		}
		@Override
		public View visit(View v)
		{
			if(m_strTag.equals(v.getTag()))
			{
				m_bFinish=true;
			}
			// After a match it returns that view and reports finished; before a match it returns
			// null.
			return m_bFinish ? v : null;
		}
		@Override
		public boolean finished()
		{
			return m_bFinish;
		}
	}
	/**
	 * Records the longest m_strSymbols length among the ViewSK views visited, and never reports
	 * finished.
	 */
	static class VisitMaxSymbol implements IVisitView<Void>
	{
		int m_maxSymb=0;
		@Override
		public Void visit(View v)
		{
			if(v instanceof ViewSK)
			{
				ViewSK vsk=(ViewSK)v;
			  // Views without symbols don't count, so a column with none yields 0.
			  if (vsk.m_strSymbols != null)
			  {
				int len= vsk.m_strSymbols.length();
				if (len > m_maxSymb) m_maxSymb = len;
			  }
			}
			return null;
		}
		@Override
		public boolean finished()
		{
			return false;
		}
	}
}
