package AndroidBridge.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.text.InputType;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import com.si.sk.ime.server.ImeSession;
import com.si.sk.ime.server.SKApplication;
import com.sk.ime.wearable.R;

import utils.reflected.IUnknown;

/**
 * Remote keys: on a device whose configuration turns them on, the input method starts the gate; a
 * bonded "BT UART" device sends key codes, one per line, over RFCOMM; the gate hands them to the
 * input method's listeners on the main thread, and the letters reach the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlueToothGateTest.BluetoothKeysDevice.class)
public class BlueToothGateTest {

	/** The device's configuration, as the README gives it: system_config is "hard_keys=bluetooth". */
	@Implements(Resources.class)
	public static class BluetoothKeysDevice extends ShadowResources {
		@RealObject
		Resources m_resources;

		@Implementation
		protected String getString(int id) {
			return id == R.string.system_config ? "hard_keys=bluetooth" : reflector(Strings.class, m_resources).getString(id);
		}

		@ForType(Resources.class)
		interface Strings {
			@Direct
			String getString(int id);
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!c.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** The input method's side: what the gate told it, in order. */
	static class Keys implements INetKeysEvents {
		final List<String> m_listEvents = new ArrayList<>();

		public IUnknown queryInterface(Class c) {
			return c.equals(IUnknown.class) || c.equals(INetKeysEvents.class) ? this : null;
		}

		public void onNetInputCode(int code) {
			m_listEvents.add("code " + code);
		}

		public void externalInputConnected(String dev) {
			m_listEvents.add("connected " + dev);
		}

		public void disconnected() {
			m_listEvents.add("disconnected");
		}
	}

	Keys m_keys = new Keys();

	@Test
	public void keyCodesOfABondedDeviceReachTheEditor() throws Exception {
		// registered as AdaptingController.onCreate registers its ExternalListener
		SKApplication.getInstance().registerEventListener(INetKeysEvents.NET_KEY_EVENT, INetKeysEvents.class, m_keys);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		// the input method starts the gate
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		BlueToothGate gate = BlueToothGate.getInstance();

		// Bluetooth off: the user is asked to turn it on
		waitFor(() -> {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return started != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.getAction());
		});
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("BT UART");
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// cuts the gate's wait between attempts short
		waitFor(() -> {
			synchronized (gate.m_oBarrier) {
				gate.m_oBarrier.notify();
			}
			return gate.isConnected();
		});

		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
		OutputStream keys = shadowOf(socket).getInputStreamFeeder();
		InputStream received = socket.getInputStream();
		// a line that is not a number is dropped
		keys.write("x\n".getBytes("US-ASCII"));
		keys.flush();
		waitFor(() -> received.available() == 0);
		keys.write("2\n".getBytes("US-ASCII"));
		keys.flush();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return m_keys.m_listEvents.contains("code 2");
		});
		assertEquals(Arrays.asList("code 0", "connected " + BlueToothGate.NET_BLUETOOTH_INPUT, "code 2"), m_keys.m_listEvents);
		assertEquals(1, session.m_edit.getText().length());

		// two lines that arrive in one read give two codes
		keys.write("3\n4\n".getBytes("US-ASCII"));
		keys.flush();
		waitFor(() -> received.available() == 0);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return m_keys.m_listEvents.size() >= 5;
		});
		assertEquals(Arrays.asList("code 0", "connected " + BlueToothGate.NET_BLUETOOTH_INPUT, "code 2", "code 3", "code 4"), m_keys.m_listEvents);
		assertEquals(3, session.m_edit.getText().length());
	}
}
