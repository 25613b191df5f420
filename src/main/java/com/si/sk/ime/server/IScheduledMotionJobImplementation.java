/*
 * Runnable motion job that handles press, move and release motion vectors, each returning a
 * boolean.
 */
package com.si.sk.ime.server;

import CyleVel.com.MotionControlBase;

public interface IScheduledMotionJobImplementation extends Runnable {
public boolean Press(MotionControlBase.MotionVector v);


public boolean Release(MotionControlBase.MotionVector v);


public boolean Move(MotionControlBase.MotionVector v);



}
