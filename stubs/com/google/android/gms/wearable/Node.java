package com.google.android.gms.wearable;

/**
 * Stand-in for Play services' Wearable Node: a device of the local wearable network.
 */
public interface Node {
	String getId();

	String getDisplayName();

	boolean isNearby();
}
