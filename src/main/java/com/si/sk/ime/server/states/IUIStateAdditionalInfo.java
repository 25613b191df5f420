/*
 * Lookup of configuration values per api name, symbol rows by mode, and keyed topics.
 */
package com.si.sk.ime.server.states;

/**
 * information provider for ViewSK
 *
 */
public interface IUIStateAdditionalInfo
{
	public String[] getConfigParameter(String api);
	public String getSymbolString(UIState.mode mode, int row) throws Exception;
	public Object getTopic(String key,String subKey);
}
