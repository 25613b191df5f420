/*
 * Activity with no screen of its own. When launched with an action beginning with "update", it
 * asks UpdateManager to install the downloaded update. It always finishes afterwards.
 */
package com.si.sk.ime.server.wizard.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.si.sk.ime.server.CLog;

public class DummyActivity extends Activity {

    private static final String TAG = DummyActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String action = getIntent().getAction();
            CLog.d(TAG, "onCreate(): " + action);
            // isEmpty also covers a null action; startsWith accepts any action with that prefix.
            if (!TextUtils.isEmpty(action) && action.startsWith("update")) {
                UpdateManager.getInstance().initiateUpdateProcedure();
            }
        } catch (Exception ex)
        {
            CLog.d("debug.exception", "64 Message = " + ex.getMessage());

        } finally {
            // In finally, so the activity closes even when the update call throws.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // onCreate reads getIntent(), not the intent passed here; the new intent's extras only
        // take the place of the saved-state bundle.
        onCreate(intent.getExtras());
        super.onNewIntent(intent);
    }
}
