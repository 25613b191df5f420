/*
 * Declares the two colors a key palette supplies, plus a property key.
 */
package com.si.sk.ime.server.states;

public interface IKeyPalete
{
	public static final String SharedPropertyKey="IKeyPalete.asProperty";
	int getKeyColor();
	int getKeyFontColor();
}
