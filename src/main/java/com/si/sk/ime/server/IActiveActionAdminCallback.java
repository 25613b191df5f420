package com.si.sk.ime.server;

/**
 * Notified when an active action starts and when it is dismissed.
 */
public interface IActiveActionAdminCallback
{
	/**
	 * 
	 * @param objReason
	 * 		reason for the dismiss, could be null
	 */
	void onDismiss(Object objReason);
	void onStart();
}
