/*
 * Queues each Runnable on the handler bound to the thread that created this object.
 */
package com.si.sk.ime.server;

import android.os.Handler;

import utils.reflected.ISynchronize;

public class UISynchronize implements ISynchronize {

	Handler m_handler=new Handler();
	
	@Override
	public void exec(Runnable r) {
		m_handler.post(r);
		
	}

}
