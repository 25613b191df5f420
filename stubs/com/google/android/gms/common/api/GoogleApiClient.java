package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for Play services' GoogleApiClient. A client stands for one device's connection: its
 * callbacks and results come one by one on its own thread (two clients in one process are two
 * devices). connect() joins the APIs it was built with and then calls onConnected.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle bundle);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		Context m_context;
		List<Api> m_listApis = new ArrayList<>();
		List<ConnectionCallbacks> m_listCallbacks = new ArrayList<>();
		List<OnConnectionFailedListener> m_listFailed = new ArrayList<>();

		public Builder(Context context) {
			m_context = context;
		}

		public Builder addApi(Api api) {
			m_listApis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			m_listCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			m_listFailed.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	final Builder m_builder;
	final ExecutorService m_thread;
	volatile boolean m_bConnected;

	GoogleApiClient(Builder builder) {
		m_builder = builder;
		m_thread = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "GoogleApiClient");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void connect() {
		if (m_bConnected) {
			return;
		}
		m_bConnected = true;
		for (Api api : m_builder.m_listApis) {
			api.m_service.connect(this, m_builder.m_context);
		}
		for (final ConnectionCallbacks callbacks : m_builder.m_listCallbacks) {
			dispatch(new Runnable() {
				@Override
				public void run() {
					callbacks.onConnected(null);
				}
			});
		}
	}

	public void disconnect() {
		if (!m_bConnected) {
			return;
		}
		m_bConnected = false;
		for (Api api : m_builder.m_listApis) {
			api.m_service.disconnect(this);
		}
	}

	/**
	 * Stand-in plumbing: runs r on this client's thread, where its callbacks and listeners run.
	 */
	public void dispatch(final Runnable r) {
		m_thread.execute(new Runnable() {
			@Override
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}
}
