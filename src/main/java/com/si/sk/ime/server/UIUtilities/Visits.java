/*
 * Walks a view tree, passing views to a visitor until the visitor reports finished.
 */
package com.si.sk.ime.server.UIUtilities;

import android.view.View;
import android.view.ViewGroup;

public class Visits {

	 /**
	  * Visits every direct child of vg before descending into any child group, but never visits vg
	  * itself; returns the view that made the visitor finish, or null.
	  */
	 public static View traversalVisitViews(ViewGroup vg, IVisitView<?> visitor) {
		int nChilds=vg.getChildCount();
		// visit the direct children first
		for(int  i=0;i<nChilds;i++){			
			View result = vg.getChildAt(i);
			visitor.visit(result);
			if(visitor.finished())
				return result;
		}
		// traverse deeper
		for(int  i=0;i<nChilds;i++){			
			View child = vg.getChildAt(i);
			if(child instanceof ViewGroup){
				// A non-null result means the visitor finished inside that subtree, so the search
				// stops there.
				View  result=traversalVisitViews((ViewGroup)child, visitor);
				if(result!=null) 
					return result;
			}
		}
		return null;
	}

	// search tagged view which tag is string with tag value equal to strTag
	public  static View traversalFindTag(ViewGroup vg, String strTag) {
		IVisitView<View> visitor=new VisitFindTag(strTag);
		return traversalVisitViews(vg, visitor);
	}

	/**
	 * Depth-first walk that visits vg first; finished is checked only before each child, so a
	 * finish inside a subtree stops its siblings once the recursion returns.
	 */
	public  static void traversalVisit(ViewGroup vg, IVisitView<Void> visitor) {
		visitor.visit(vg);
		int nChilds=vg.getChildCount();
		for(int  i=0;i<nChilds;i++){
			if(visitor.finished())
				return;
			View child = vg.getChildAt(i);
			visitor.visit(child);
			if(child instanceof ViewGroup)
				traversalVisit((ViewGroup)child, visitor);
		}
	}

}
