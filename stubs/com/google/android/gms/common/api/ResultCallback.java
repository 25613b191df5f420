package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' ResultCallback: takes the result of a PendingResult.
 */
public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
