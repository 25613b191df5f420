/*
 * IUnknown listener for session begin and session end.
 */
package com.si.sk.ime.server;

import utils.reflected.IUnknown;

public interface IWPSessionListener extends IUnknown {
	void sessionBegin();

	void sessionEnd();
}
