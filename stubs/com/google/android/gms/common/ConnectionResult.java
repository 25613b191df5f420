package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult (Play services are not rebuilt here): the error a
 * GoogleApiClient's connection failed with.
 */
public class ConnectionResult {
	int m_iErrorCode;

	public ConnectionResult(int iErrorCode) {
		m_iErrorCode = iErrorCode;
	}

	public int getErrorCode() {
		return m_iErrorCode;
	}
}
