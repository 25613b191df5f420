/*
 * Service proxy for the remote text connection. It adds cursor movement, editor queries, sending
 * text to the connected editor and intercepted text updates to the batch housekeeping that it
 * inherits from IRemoteTextManagement.
 */
package com.si.sk.ime.server;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;

import utils.reflected.ModelServiceProxy;

@ModelServiceProxy
public interface IRemoteTextConnectionService extends IRemoteTextManagement {
	/*============= Move cursor ===================*/
	void cursorWordLeft();
	void cursorWordRight();
	void shift();
	void cursorCharLeft();
	void cursorCharRight();
	void cursorUp();
	void cursorDown();
	/*============= Query ===================*/
	public boolean isGrabbed();
	 CharSequence getLastRemoteCharacters(int n);
	 /*============= Communication with remote editor ===================*/
	void connectToRemoteEditor(InputConnection ic,EditorInfo ei);
	void sendFromExternalSource(String sWord);
	void sendWordToRemoteEditor(String sCodedWord, boolean bAlsoSpaceAdd);
	void finishComposingText(String sWord);
	void finishComposeAndCommit(String sBatch,String spost);
	/*============= Intercept updateSelection =================*/
	void updateText(ExtractedText txt,int token) ;
	void checkCase();
	
}
