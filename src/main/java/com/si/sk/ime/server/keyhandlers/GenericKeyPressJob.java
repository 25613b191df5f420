/*
 * Base for key-press jobs: the constructor fetches the screen manager reference once, and
 * setKeySymbol stores the key code and character that a subclass's run() then uses, so it is
 * called before run().
 */
package com.si.sk.ime.server.keyhandlers;

import com.si.sk.ime.server.SkScreenManager;

import utils.reflected.ConfigModel;
import utils.reflected.ExportedReference;

public abstract class GenericKeyPressJob implements IKeyPressJob{

	protected int m_key;
	protected char m_symb;
	protected ExportedReference<SkScreenManager> m_refScreenManager;
	
	public GenericKeyPressJob(){
		try {
			m_refScreenManager = ConfigModel.getModelObjectRef(SkScreenManager.class);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setKeySymbol(int key, char symb) {
		
		m_key = key;
		m_symb = symb;

	}

}
