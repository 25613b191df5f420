/*
 * Callback through which a settings change can push a new keyboard-layout value.
 */
package com.si.sk.ime.server.settings;

public interface IChangeSettingStateCallback {
	public void changeLayout( String strVal );
}
