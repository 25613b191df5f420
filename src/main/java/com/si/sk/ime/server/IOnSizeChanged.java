/*
 * Callback fired with a View and its new width and height.
 */
package com.si.sk.ime.server;

import android.view.View;

public interface IOnSizeChanged {
	void fire(View v,int w,int h);
}
