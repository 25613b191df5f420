package com.si.sk.ime.server;

import android.view.View;

public interface ILayoutChanged {
	/**
	 * Only the new bounds are passed, with no old bounds.
	 */
	void changed(View v, int left, int top, int right, int bottom);
}
