/*
 * Runnable motion job set with one motion vector, with a Motion step, a delegate and an active
 * check.
 */
package com.si.sk.ime.server;

import CyleVel.com.MotionControlBase;

public interface IScheduledMotionJob  extends Runnable{

boolean Motion( );
IScheduledMotionJob getDelegate();
boolean Set(MotionControlBase.MotionVector vectors);
boolean isActive();
}
