/*
 * Key name and eager, late or lazy options for web request configuration.
 */
package com.si.sk.ime.server.states;

public interface IStateKeys
{
	public enum WebRequestConfig
	{
		eager,late,lazy;
	}
	public static final String WEB_REQUEST="web_request";
}
