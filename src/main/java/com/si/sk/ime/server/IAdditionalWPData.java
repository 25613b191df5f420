/*
 * IUnknown extension exposing one string through getAdditionalMonkey.
 */
package com.si.sk.ime.server;

import utils.reflected.IUnknown;

public interface IAdditionalWPData extends IUnknown
{
	String getAdditionalMonkey();
}
