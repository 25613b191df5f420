package com.splunk.mint;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Mint crash reporting library (an outside service that is not rebuilt here):
 * a started session logs each uncaught exception on the device log, then hands it on to the
 * handler that was there before.
 */
public class Mint {
	static final String TAG = "Mint";

	public static void initAndStartSession(Context context, String apiKey) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				Log.e(TAG, "crash in " + t.getName(), e);
				if (previous != null) {
					previous.uncaughtException(t, e);
				}
			}
		});
		Log.i(TAG, "session started for " + context.getPackageName());
	}
}
