/*
 * Key-press job that opens the symbol navigation view at an anchor view, passing the key as text
 * along with the symbol string and map given at construction.
 */
package com.si.sk.ime.server.keyhandlers;

import android.view.View;

import java.util.Map;

public class NavigateSymbolsDirection extends GenericKeyPressJob{

	View m_viewAnchor;
	String m_strSymbols;
	String m_strResID;
	
	Map<Integer,String> m_map;
	private Map<Integer, String> m_mapRes;
	
	NavigateSymbolsDirection(View viewAnchor, Map<Integer,String> mapNavigationResourceRef, String strSymbols,Map<Integer,String> map){
		
		m_viewAnchor = viewAnchor;
		m_strSymbols = strSymbols;
		m_map = map;
		m_mapRes = mapNavigationResourceRef;
	}
	
	@Override
	public void run(){
		
		m_refScreenManager.get().displaySymbolNavigationView(m_viewAnchor, String.valueOf(m_key), m_strSymbols, m_map);
	}

	/**
	 * Also looks up the key in the resource map; a key absent from that map leaves m_strResID
	 * null.
	 */
	@Override
	public void setKeySymbol(int key, char symb){
		super.setKeySymbol(key, symb);
		
		m_strResID = m_mapRes.get(key);
	}
}
