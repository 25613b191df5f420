/*
 * Per-view callback for tree walks; finished() returning true stops the walk early.
 */
package com.si.sk.ime.server.UIUtilities;

import android.view.View;

public interface IVisitView<TResult> {
	TResult visit(View view);
	boolean finished();
}
