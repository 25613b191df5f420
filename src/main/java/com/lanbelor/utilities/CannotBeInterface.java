package com.lanbelor.utilities;

/**
 * Thrown when a handler method's parameter type is an interface, which cannot be matched to a message class.
 */
public class CannotBeInterface extends Exception {
	public CannotBeInterface(String msg)
	{
		super(msg);
	}
}
