/*
 * Runnable that accepts an AdaptingController.IOnReady sink for readiness signalling.
 */
package com.si.sk.ime.server;

interface IAsyncProgress extends Runnable {
	void setReadySink(AdaptingController.IOnReady sink);
}
