package com.si.sk.ime.server.keyhandlers;

/**
 * non-letter or digits keys behaviours job... They all share the display flying symbols presentation mode.
 * 
 * 
 */
public class DisplaySymbolsFlyingView extends GenericKeyPressJob{

	
	@Override
	public void run(){
		
		// Shows the view for the key and symbol stored by setKeySymbol, so that call must come
		// before run.
		m_refScreenManager.get(). displayLongPressView(m_key, m_symb, false);
	}

}
