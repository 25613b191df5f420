package com.google.android.gms.wearable;

/**
 * Stand-in for Play services' MessageEvent: a message that came from another node.
 */
public interface MessageEvent {
	int getRequestId();

	String getPath();

	byte[] getData();

	String getSourceNodeId();
}
