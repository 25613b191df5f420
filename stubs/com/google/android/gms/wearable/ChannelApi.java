package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' ChannelApi: opens channels to a node, and the listeners told of
 * channels other nodes open.
 */
public interface ChannelApi {
	interface ChannelListener {
		void onChannelOpened(Channel channel);

		void onChannelClosed(Channel channel, int closeReason, int appSpecificErrorCode);

		void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode);

		void onOutputClosed(Channel channel, int closeReason, int appSpecificErrorCode);
	}

	interface OpenChannelResult extends Result {
		Channel getChannel();
	}

	PendingResult<OpenChannelResult> openChannel(GoogleApiClient client, String nodeId, String path);

	PendingResult<Status> addListener(GoogleApiClient client, ChannelListener listener);
}
