/*
 * Receives a View and a motion vector in screen coordinates.
 */
package com.si.sk.ime.server;

import CyleVel.com.MotionControlBase;

import android.view.View;

public interface IOnMotionEvent {
	void newInScreenCoordinates(View v,MotionControlBase.MotionVector v0);
}
