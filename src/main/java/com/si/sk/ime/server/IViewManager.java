/*
 * View manager proxy that looks up managed views by ID and sets, reads or cancels a single touch
 * delegate.
 */
package com.si.sk.ime.server;

import utils.reflected.ModelServiceProxy;

@ModelServiceProxy
public interface IViewManager {
/**
 * Appends Class.toString, so the value is view:interface
 * com.si.sk.ime.server.IViewManagerremote.caret, with no separator before remote.caret.
 */
public String REMOTE_TEXT_CURSOR_NAVIGATE = "view:"+IViewManager.class+"remote.caret";

IUnknownManagedView accessView(String sViewID);
/**
 * Unique getter from views that needs to eat all processing
 */
void delegateTouchHere(String sViewID) throws ExceptionUnknownDelegateTarget;
IUnknownManagedView getDelegatedProcessor();
void cancelDelegate();

/**
 * Declared by delegateTouchHere; its message is "Unknown view id " followed by the ID, and only
 * this package can construct it.
 */
public class ExceptionUnknownDelegateTarget extends Exception {

	ExceptionUnknownDelegateTarget(String strId) {
		super("Unknown view id "+strId);
	}

}

}
