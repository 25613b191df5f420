package com.si.sk.ime.server.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.si.sk.ime.server.ImeSession;
import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.states.UIState;

/**
 * The settings screen opens on its own fragment; choosing a keyboard layout there, with the
 * keyboard shown, stores it and switches the keyboard to it, in lower and upper case.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPreferenceActivityTest {

	@Test
	public void eachLayoutOfTheSettingsSwitchesTheShownKeyboard() {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		SetPreferenceActivity settings = Robolectric.buildActivity(SetPreferenceActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
		ListPreference layout = (ListPreference) fragment.findPreference("settings.standard_keyboard");
		ListView rows = fragment.getListView();
		int row = 0;
		while (rows.getAdapter().getItem(row) != layout) {
			row++;
		}

		// the rows of the layout list: Mini, Mini floating, QWERTY floating, Standard QWERTY
		String[][] layouts = {{"1", "sk_mini", "docked.portrait.not_split.mini.low.visible", "mini"},
				{"2", "sk_mini_floating", "free.portrait.not_split.mini.low.visible", "mini"},
				{"3", "sk_mini_qwerty", "free.portrait.not_split.full.low.visible", "letters"},
				{"0", "sk_standard_qwerty", "docked.portrait.not_split.full.low.visible", "letters"}};
		for (String letterCase : new String[] {"upper", "lower"}) {
			for (String[] choice : layouts) {
				// the user opens the layout list and picks the layout
				rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
				AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				shadowOf(dialog).clickOnItem(Integer.parseInt(choice[0]));
				// the list posts its dismiss to the dialog's window, which Robolectric does not run
				dialog.dismiss();
				shadowOf(Looper.getMainLooper()).idle();

				assertEquals(choice[1], layout.getValue());
				assertEquals(choice[1], SKApplication.getPreference("settings.standard_keyboard"));
				UIState state = SKApplication.getInstance().getUIStateBuilder().getUiState();
				assertEquals("letters." + letterCase + "." + choice[2], state.toString());
				assertEquals(choice[2], choice[3], state.getHandlerAlias());
			}
			// a letter uses up the capital of the sentence's start: the keyboard goes lower case
			session.tap(3);
		}
	}
}
