/*
 * Static accessors over the default shared preferences for the wizard-started flag and the last
 * update-check time, the latter cached in a static field.
 */
package com.si.sk.ime.server.wizard;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.si.sk.ime.server.CLog;

public class AppPreferences {
	
	private static final String KEY_WIZARD_STARTED = "wizard_started";
	private static final String TAG = AppPreferences.class.getSimpleName();
	private static final String KEY_UPDATE_CHECK_TIME = "update_check_time";
	private static long lastUpdateCheckTimestamp = 0;
	
	public static boolean isWizardAlreadyStarted(){
		return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get()).getBoolean(KEY_WIZARD_STARTED, false);
	}

	public static void setWizardAlreadyStarted(boolean value){
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get());
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean(KEY_WIZARD_STARTED, value);
			// commit writes synchronously; its boolean result is not checked, and exceptions are
			// only logged.
			edit.commit();

		} catch (Exception err) {
			CLog.d("debug.exception", "69 Message = " + err.getMessage());
		}
	}

	public static long getLastUpdateCheckTimestamp() {
		// Zero means not yet loaded, so a stored or missing value of 0 is reread on every call.
		if (lastUpdateCheckTimestamp == 0) {
			lastUpdateCheckTimestamp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get()).getLong(KEY_UPDATE_CHECK_TIME, 0);
		}
		return lastUpdateCheckTimestamp;
	}

	public static void saveLastUpdateCheckTimeStamp(long value) {
		try {
			// The cache is updated before the write, so it keeps the new value even if saving
			// fails.
			lastUpdateCheckTimestamp = value;
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get());
			SharedPreferences.Editor edit = pref.edit();
			edit.putLong(KEY_UPDATE_CHECK_TIME, value);
			edit.commit();
		} catch (Exception err) {
			CLog.d("debug.exception", "70 Message = " + err.getMessage());
		}
	}


}
