/*
 * Holds the call ID used to request a keyboard-layout change.
 */
package com.si.sk.ime.server.settings;

public interface IPreferenceRequest { 
	static final String ACTION_REQUEST_KB_LAYOUT_CHANGE = "IPreferenceRequest.requestChangeKbLayout";
}
