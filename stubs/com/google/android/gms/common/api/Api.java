package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Play services' Api: names an API a GoogleApiClient is built with. Here it carries
 * the local service that joins and leaves the client when it connects and disconnects.
 */
public final class Api<O> {
	/** The local side of an API: a client joins it on connect and leaves it on disconnect. */
	public interface Service {
		void connect(GoogleApiClient client, Context context);

		void disconnect(GoogleApiClient client);
	}

	final Service m_service;

	public Api(Service service) {
		m_service = service;
	}
}
