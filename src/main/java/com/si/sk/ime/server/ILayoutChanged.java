/*
 * Receives a View together with its x, y, width and height on a layout change.
 */
package com.si.sk.ime.server;

import android.view.View;

public interface ILayoutChanged {
	void changed(View v, int x, int y, int width, int height);
}
