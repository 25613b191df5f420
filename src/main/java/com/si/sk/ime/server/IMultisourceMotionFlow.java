/*
 * Runnable motion flow that takes single or batched motion vectors, with reset, a delegate, an
 * integer id and an activity status.
 */
package com.si.sk.ime.server;

import CyleVel.com.MotionControlBase;

public interface IMultisourceMotionFlow  extends Runnable {

boolean Motion(MotionControlBase.MotionVector v );
IMultisourceMotionFlow getDelegate();
boolean Set(MotionControlBase.MotionVector vectors[],int iCount);
void Reset();
int id();
boolean isActive();
}
