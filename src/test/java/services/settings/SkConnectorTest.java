package services.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sk.ime.wearable.R;

import InputMethod.api.thirdparty.com.ILingual;
import InputMethod.api.thirdparty.com.ILoadPersistThirdParty;
import InputMethod.api.thirdparty.com.ISkIMEBus;
import InputMethod.api.thirdparty.com.ISkThirdPartyEvent;
import InputMethod.api.thirdparty.com.IThirdPartyConnectionPoint;
import InputMethod.api.thirdparty.com.IThirdPartyDataChangeEvent;
import TelvaVel.connector.com.IPersistedValue;
import TelvaVel.connector.com.ISettingsCommand;
import TelvaVel.connector.com.ISettingsConnector;
import TelvaVel.connector.com.SupportedIDs;
import sk.tools.connect.IUnknown;

/**
 * The settings popup as a plug-in of the bus: it shows the settings the bus's connector keeps and
 * writes a change back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SkConnectorTest {

	/** The host's side: the bus, its settings (Boolean values by ID) and a translator. */
	static class Bus implements ISkIMEBus<Context>, IThirdPartyConnectionPoint<Context>, ISettingsConnector, ILingual {
		final Map<String, Object> m_mapValues = new HashMap<>();
		ISkThirdPartyEvent<Context> m_events;

		public Object queryInterface(Class c) {
			return c.equals(ISkIMEBus.class) || c.equals(IThirdPartyConnectionPoint.class) || c.equals(ISettingsConnector.class)
					|| c.equals(ILingual.class) ? this : null;
		}

		public void SubscribeClassLoadEvents(Class forClass, Class[] addingComponents, ISkThirdPartyEvent<Context> implementation) {
			m_events = implementation;
		}

		public boolean SubscribeClassDataChange(Class o, Class forClass, IThirdPartyDataChangeEvent implementation) {
			return false;
		}

		public void Aggregate(IUnknown aggregated, Class asClass) {
		}

		public void SetSharedData(Class requester, Class owner, Object objectToSave, String memorySlotName) {
		}

		public Object getSharedData(Class requester, Class owner, String memorySlotName) {
			return null;
		}

		public ILoadPersistThirdParty getDataDomain(Class owner) {
			return null;
		}

		public IUnknown[] queryClasses(Class from_requester, Class[] listOfClasses) {
			return null;
		}

		public Context getContext() {
			return RuntimeEnvironment.getApplication();
		}

		public int Layout(String sESID) {
			return 0;
		}

		public IPersistedValue getPersistedValue(final String sESID) {
			if (!m_mapValues.containsKey(sESID)) {
				return null;
			}
			return new IPersistedValue() {
				public Class type() {
					return m_mapValues.get(sESID).getClass();
				}

				public Object get() {
					return m_mapValues.get(sESID);
				}

				public void set(Object o) {
					m_mapValues.put(sESID, o);
				}

				public Object getDefault() {
					return false;
				}
			};
		}

		public ISettingsCommand getCallback(String voidType) {
			return null;
		}

		public int getPersistedValueControlId(String sPersistedValueESID) {
			return 0;
		}

		public int getCommandControlId(String sCommand) {
			return 0;
		}

		public void startAsyncOperation(String information_collection) {
		}

		public void endAsyncOperation() {
		}

		public boolean Load(String strFileName) {
			return false;
		}

		public String Translate(String string) {
			return string;
		}

		public Hashtable<String, String> getLanguageAdditionalInfo() {
			return new Hashtable<>();
		}
	}

	@Test
	public void thePopupShowsTheSettingsAndWritesAChangeBack() {
		Bus bus = new Bus();
		bus.m_mapValues.put(SupportedIDs.AUTO_CORRECTION.State.ID, true);
		bus.m_mapValues.put(SupportedIDs.ONE_LINE_SIDEBAR.State.ID, false);
		// a key size saved for the height only: width 50, height 70, mode 2
		bus.m_mapValues.put(SupportedIDs.LAYOUT.ButtonScale.ID, new int[] { 50, 70, 2 });
		SkConnector popup = new SkConnector();
		popup.HandShake(bus);
		bus.m_events.onSystemLoaded(RuntimeEnvironment.getApplication());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		popup.Display(activity.getWindow().getDecorView());
		bus.m_events.onShown();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		View panel = ShadowDialog.getLatestDialog().findViewById(R.id.tbAutoCorrection).getRootView();
		ToggleButton autoCorrection = panel.findViewById(R.id.tbAutoCorrection);
		ToggleButton oneLineSideBar = panel.findViewById(R.id.tbOneLineSideBar);
		assertTrue(autoCorrection.isChecked());
		assertFalse(oneLineSideBar.isChecked());
		assertEquals(70, ((SeekBar) panel.findViewById(R.id.seekbarKeysSize)).getProgress());
		assertArrayEquals(new int[] { 50, 70, 2 }, (int[]) bus.m_mapValues.get(SupportedIDs.LAYOUT.ButtonScale.ID));

		autoCorrection.performClick();
		assertEquals(false, bus.m_mapValues.get(SupportedIDs.AUTO_CORRECTION.State.ID));
		assertEquals(false, bus.m_mapValues.get(SupportedIDs.ONE_LINE_SIDEBAR.State.ID));
	}
}
