/*
 * Visitor that records a visited view whose tag is a String equal to the given tag, and reports
 * finished once one is recorded.
 */
package com.si.sk.ime.server.UIUtilities;

import android.view.View;

public class VisitFindTag implements IVisitView<View> {

	View m_found =null;
	String m_strTag;
	VisitFindTag(String strTag){ m_strTag=strTag;}
	@Override
	public View visit(View view) {
		Object obj = view.getTag();
		if(obj!=null && obj instanceof String && obj.equals(m_strTag))
			m_found=view;
		return m_found;
	}
	@Override
	public boolean finished() {
		return m_found!=null;
	}

}
