package com.si.sk.ime.server.wizard;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the system input method picker so the keyboard can be chosen as the default, and
 * finishes once the picker closes, so the caller's onActivityResult runs.
 */
public class InputMethodPicIntent extends Activity {

	/** True once the picker has been shown. */
	private boolean m_bPickerShown = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus)
			return;
		// The picker needs a focused window, so it is shown on the first focus. Focus comes back
		// when the picker closes, which ends this activity.
		if (!m_bPickerShown) {
			m_bPickerShown = true;
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm == null) {
				finish();
				return;
			}
			imm.showInputMethodPicker();
		} else {
			finish();
		}
	}
}
