package com.si.sk.ime.server.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.states.UIState;

/**
 * The settings screen opens on its own fragment; choosing another keyboard layout there stores it
 * and switches the keyboard's state to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPreferenceActivityTest {

	@Test
	public void choosingTheMiniLayoutSwitchesTheKeyboard() {
		SetPreferenceActivity settings = Robolectric.buildActivity(SetPreferenceActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
		ListPreference layout = (ListPreference) fragment.findPreference("settings.standard_keyboard");

		// the user opens the layout list and picks "Mini"
		ListView rows = fragment.getListView();
		int row = 0;
		while (rows.getAdapter().getItem(row) != layout) {
			row++;
		}
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(1);
		// the list posts its dismiss to the dialog's window, which Robolectric does not run
		choice.dismiss();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("sk_mini", layout.getValue());
		assertEquals("sk_mini", SKApplication.getPreference("settings.standard_keyboard"));
		assertEquals(UIState.size.mini, SKApplication.getInstance().getUIStateBuilder().getUiState().getSize());
	}
}
