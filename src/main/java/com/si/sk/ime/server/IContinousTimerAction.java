/*
 * Restartable repeating timer action with dividers, an action count, and dismissal.
 */
package com.si.sk.ime.server;

public interface IContinousTimerAction {
void restart(Runnable action  );
int getActionCount();
void setDividers(float[] dividers);
void dismiss();
}
