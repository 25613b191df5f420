package com.google.android.gms.common.api;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for Play services' PendingResult. The result is known when the call returns; a
 * callback gets it on the client's own thread. The call's effect on the other end (a message
 * delivered, a channel opened) is handed over once the caller has taken the result, by its
 * callback or by await(), so an answer cannot come back before the sender has seen its result.
 */
public class PendingResult<R extends Result> {
	final GoogleApiClient m_client;
	final R m_result;
	final Runnable m_handOver;
	final AtomicBoolean m_bHandedOver = new AtomicBoolean();

	public PendingResult(GoogleApiClient client, R result, Runnable handOver) {
		m_client = client;
		m_result = result;
		m_handOver = handOver;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		m_client.dispatch(new Runnable() {
			@Override
			public void run() {
				try {
					callback.onResult(m_result);
				} finally {
					handOver();
				}
			}
		});
	}

	public R await() {
		handOver();
		return m_result;
	}

	void handOver() {
		if (m_handOver != null && m_bHandedOver.compareAndSet(false, true)) {
			m_handOver.run();
		}
	}
}
