package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' CapabilityApi: which other nodes offer a capability (the
 * android_wear_capabilities string array of their app), and listeners told when that changes.
 */
public interface CapabilityApi {
	int FILTER_ALL = 0;
	int FILTER_REACHABLE = 1;

	interface CapabilityListener {
		void onCapabilityChanged(CapabilityInfo capabilityInfo);
	}

	interface GetCapabilityResult extends Result {
		CapabilityInfo getCapability();
	}

	PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter);

	PendingResult<Status> addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability);
}
