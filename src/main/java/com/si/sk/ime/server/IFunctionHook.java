/*
 * Hook that receives press, move and release motion vectors, each returning a boolean.
 */
package com.si.sk.ime.server;

import CyleVel.com.MotionControlBase;

public interface IFunctionHook {
public boolean onPressEvent(MotionControlBase.MotionVector pos);
public boolean onMoveEvent(MotionControlBase.MotionVector pos);
public boolean onReleaseEvent(MotionControlBase.MotionVector pos);
}
