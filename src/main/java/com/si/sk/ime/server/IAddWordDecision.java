/*
 * Callback receiving the outcome of an add-word choice: cancel or ok.
 */
package com.si.sk.ime.server;

public interface IAddWordDecision
{
	void cancel();
	void ok();
}
