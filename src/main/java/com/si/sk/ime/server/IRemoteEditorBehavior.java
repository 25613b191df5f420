/*
 * Describes the remote editor: password or URL field, action label, Enter behaviour and
 * precise-field flag.
 */
package com.si.sk.ime.server;

public interface IRemoteEditorBehavior {
	public boolean isPassword() ;
	public boolean isURL();
	public String getActionLabel();
	public boolean doExpectedActionEnter() ;
	public boolean isPreciseEditorField();
}
