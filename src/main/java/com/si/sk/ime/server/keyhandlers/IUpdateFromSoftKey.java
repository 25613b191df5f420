/*
 * Callback that receives a key code from the soft keyboard.
 */
package com.si.sk.ime.server.keyhandlers;

public interface IUpdateFromSoftKey 
{
	 public void updateFromSoftKey(int key);
}
