/*
 * Lets an object adapt to magic strings and words, optionally with extra data.
 */
package com.si.sk.ime.server;

public interface IAdaptableToState
{
	void Adapt(String[] magicStrings, String[] magicWords);
	void Adapt(String[] magicStrings, String[] magicWords, Object[] additionalData);
}
