package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' MessageApi: byte messages on a path to one node, and the
 * listeners that receive them.
 */
public interface MessageApi {
	interface MessageListener {
		void onMessageReceived(MessageEvent messageEvent);
	}

	interface SendMessageResult extends Result {
		int getRequestId();
	}

	PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data);

	PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener);
}
