/*
 * Checked exception with a fixed message, thrown by UIState parsing.
 */
package com.si.sk.ime.server.states;

@SuppressWarnings("serial")
public class wrongFormatException extends Exception {

	public wrongFormatException() {
		
		super("format is wrong");
	}
 
}
