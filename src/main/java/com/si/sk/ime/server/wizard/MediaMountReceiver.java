/*
 * Rescans the dedicated language directories when a media broadcast arrives, but only when its
 * action differs from the previous one.
 */
package com.si.sk.ime.server.wizard;

import AndroidBridge.langmanager.LanguageInstallManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.si.sk.ime.server.CLog;

public class MediaMountReceiver extends BroadcastReceiver
{
	private static final String TAG = "language.installer";
	/**
	 * Static, so the last action is remembered across receiver instances; two mount events in a
	 * row scan once, while mount then unmount scans twice.
	 */
	private static String lastAction = null;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if(action.equals(lastAction))
			CLog.d(TAG, "Same action: " + action);
		else
		{
			lastAction = action;
			CLog.d(TAG, "Media event: " + action);
			LanguageInstallManager.discoverDedicatedDirectories();
		}
	}
}
