/*
 * Visitor that invalidates each visited view whose class is exactly the given one, so subclasses
 * don't match; it never finishes early.
 */
package com.si.sk.ime.server.UIUtilities;

import android.view.View;

public class VisitInvalidateClass implements IVisitView<Void> {

	Class m_class;

	public VisitInvalidateClass(Class viewClass) {
		m_class = viewClass;
	}

	@Override
	public Void visit(View view) {
		if(view.getClass().equals(m_class))
			view.invalidate();
		return null;
	}

	@Override
	public boolean finished() {
		return false;
	}

}
