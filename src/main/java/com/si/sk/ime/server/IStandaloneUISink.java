/*
 * Sink for a standalone UI that offers only close.
 */
package com.si.sk.ime.server;

public interface IStandaloneUISink {
	void close();
}
