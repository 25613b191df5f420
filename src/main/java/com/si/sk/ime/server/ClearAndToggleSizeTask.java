/*
 * Runnable that clears the controller's screen manager state and then toggles the keyboard size,
 * in that order.
 */
package com.si.sk.ime.server;

class ClearAndToggleSizeTask implements Runnable {

	final AdaptingController controller;
	
	ClearAndToggleSizeTask(AdaptingController controller){
		this.controller = controller;
	}
	
	@Override
	public void run() {
		controller.m_ScreenManager.clearState();		
		controller.toggleSizeOfKeyboardJob();
	}

}
