/*
 * A Runnable key job that receives its key code and character before running.
 */
package com.si.sk.ime.server.keyhandlers;

public interface IKeyPressJob extends Runnable{

	void setKeySymbol(int key, char symb);
	
}
