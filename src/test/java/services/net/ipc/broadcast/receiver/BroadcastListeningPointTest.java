package services.net.ipc.broadcast.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import InputMethod.api.thirdparty.com.ILoadPersistThirdParty;
import InputMethod.api.thirdparty.com.ISkIMEBus;
import InputMethod.api.thirdparty.com.ISkThirdPartyEvent;
import InputMethod.api.thirdparty.com.IThirdPartyConnectionPoint;
import InputMethod.api.thirdparty.com.IThirdPartyDataChangeEvent;
import InputMethod.api.thirdparty.com.IBroadcastAcceptors;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;
import InputMethod.api.thirdparty.stub.BroadcastListeners;
import sk.tools.connect.IUnknown;

/**
 * The plug-in that listens to broadcasts for the bus: after its handshake and the bus's load
 * event, each broadcast with an acceptor's action reaches that acceptor.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastListeningPointTest {

	/** The host's side of the bus: its connection point and its broadcast acceptors. */
	static class Bus implements ISkIMEBus<Context>, IThirdPartyConnectionPoint<Context> {
		final BroadcastListeners m_acceptors = new BroadcastListeners();
		ISkThirdPartyEvent<Context> m_events;

		public Object queryInterface(Class c) {
			if (c.equals(IBroadcastAcceptors.class)) {
				return m_acceptors;
			}
			return c.equals(ISkIMEBus.class) || c.equals(IThirdPartyConnectionPoint.class) || c.equals(IUnknown.class) ? this : null;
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
	}

	/** Takes the broadcasts of one action. */
	static class Acceptor implements IBroadcastAcceptor {
		final String m_strAction;
		final List<String> m_listAccepted;

		Acceptor(String strAction, List<String> listAccepted) {
			m_strAction = strAction;
			m_listAccepted = listAccepted;
		}

		public String getAcceptedAction() {
			return m_strAction;
		}

		public void accept(Intent it) {
			m_listAccepted.add(it.getAction() + ":" + it.getStringExtra("word"));
		}

		public String role() {
			return m_strAction;
		}
	}

	static void send(String strAction, String strWord) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(strAction).putExtra("word", strWord));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void broadcastsReachTheirAcceptorsUntilTheBusUnloads() {
		List<String> accepted = new ArrayList<>();
		Bus bus = new Bus();
		bus.m_acceptors.setAcceptor("sk.test.add_word", new Acceptor("sk.test.add_word", accepted));
		BroadcastListeningPoint point = new BroadcastListeningPoint();
		point.HandShake(bus);
		bus.m_events.onSystemLoaded(RuntimeEnvironment.getApplication());

		send("sk.test.add_word", "keys");
		send("sk.test.other", "none");
		// loaded again with one more acceptor: its receiver is replaced, not added to
		bus.m_acceptors.setAcceptor("sk.test.delete_word", new Acceptor("sk.test.delete_word", accepted));
		bus.m_events.onSystemLoaded(RuntimeEnvironment.getApplication());
		send("sk.test.add_word", "board");
		send("sk.test.delete_word", "typo");
		bus.m_events.onUnload();
		send("sk.test.add_word", "late");

		assertEquals(List.of("sk.test.add_word:keys", "sk.test.add_word:board", "sk.test.delete_word:typo"), accepted);
	}
}
