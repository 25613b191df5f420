/*
 * Continuous timer callbacks: stop, task-run begin and end, and empty cycle.
 */
package com.si.sk.ime.server;

public interface IContinousTimerOperationEvents {
	void stop();
	void beginTaskRun();
	void endTaskRun();
	void emptyCycle();
	}
