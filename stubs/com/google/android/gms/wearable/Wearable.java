package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Play services' Wearable entry point: its API for GoogleApiClient.Builder and the
 * capability, message and channel APIs, all served by one in-process network (LocalWearNetwork)
 * where every connected client is a node.
 */
public class Wearable {
	public static final Api<Object> API = new Api<>(LocalWearNetwork.NETWORK);
	public static final CapabilityApi CapabilityApi = LocalWearNetwork.NETWORK;
	public static final MessageApi MessageApi = LocalWearNetwork.NETWORK;
	public static final ChannelApi ChannelApi = LocalWearNetwork.NETWORK;
}
