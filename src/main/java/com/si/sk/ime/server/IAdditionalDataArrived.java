/*
 * Receives an updated word with its main tokens; the event name joins a prefix with this
 * interface's class.
 */
package com.si.sk.ime.server;

import java.util.List;

import utils.reflected.IUnknown;

public interface IAdditionalDataArrived extends IUnknown
{
	public static String EVENT_ADDITIONAL_DATA = "EVENT_" + IAdditionalDataArrived.class;
	
	void updateWord(String strWord, List<String> listMainTokens);
}
