package com.si.sk.ime.server.wizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Helpers shared by the setup wizard screens.
 */
public class WizardUtils {

	private static final String KEY_TERMS_ACCEPTED = "terms_accepted";

	/**
	 * Records in the default preferences that the wizard's terms were accepted. The licence grant
	 * kept by WebGrantsController is not touched.
	 */
	public static void setTermsAccepted(Context ctx) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		edit.putBoolean(KEY_TERMS_ACCEPTED, true);
		edit.commit();
	}
}
