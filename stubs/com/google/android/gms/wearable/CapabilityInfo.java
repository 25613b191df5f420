package com.google.android.gms.wearable;

import java.util.Set;

/**
 * Stand-in for Play services' CapabilityInfo: a capability and the other nodes that offer it.
 */
public interface CapabilityInfo {
	String getName();

	Set<Node> getNodes();
}
