/*
 * Action performed with a single Object parameter, returning a boolean.
 */
package com.si.sk.ime.server;

public interface IRenderedAction {
	boolean  Act(Object parm);
}
