package TelvaVel.connector.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;
import com.si.sk.ime.server.UrgentSharedData;

/**
 * The settings connector an activity finds: the keyboard's own settings, and a change the general
 * preferences keep survives their next reading.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsForActivityTest
{
	@Test
	public void theConnectorServesTheKeyboardsSettings()
	{
		ISettingsConnector connector = SettingsForActivity.getSettingsConnector();

		IPersistedValue detach = connector.getPersistedValue(SupportedIDs.AUTO_DETACH.State.ID);
		assertEquals(Boolean.TRUE, detach.get());
		detach.set(false);
		assertFalse(UrgentSharedData.ToAutoDetach);
		assertEquals(Boolean.TRUE, detach.getDefault());

		IPersistedValue maxCorrect = connector.getPersistedValue(SupportedIDs.MAX_AUTOCORRECT.State.ID);
		maxCorrect.set(false);
		UrgentSharedData.MaxAutoCorrect = true;
		UrgentSharedData.loadGeneralUserPreferences();
		assertEquals(Boolean.FALSE, maxCorrect.get());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(AppContextHolder.get()).getBoolean("settings.max_auto_correct", true));

		// no setting of the keyboard stands for it
		assertNull(connector.getPersistedValue(SupportedIDs.AUTO_CORRECTION.State.ID));
	}
}
