/*
 * Turns any received broadcast into an unforced update check with no listener, so the one-week
 * limit in performUpdateCheck applies.
 */
package com.si.sk.ime.server.wizard.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateEventReceiver extends BroadcastReceiver {

    private static final String TAG = "language.installer";


    @Override
    public void onReceive(Context context, Intent intent) {
        // the update alarm: checks for a newer version, at most once a week
        UpdateManager.getInstance().performUpdateCheck(null, false);
    }
}
