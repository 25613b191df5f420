package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Play services' Channel: a byte stream on a path between two nodes; the opener
 * writes, the other node reads.
 */
public interface Channel {
	interface GetInputStreamResult extends Result {
		InputStream getInputStream();
	}

	interface GetOutputStreamResult extends Result {
		OutputStream getOutputStream();
	}

	String getNodeId();

	String getPath();

	PendingResult<GetInputStreamResult> getInputStream(GoogleApiClient client);

	PendingResult<GetOutputStreamResult> getOutputStream(GoogleApiClient client);

	PendingResult<Status> close(GoogleApiClient client);
}
