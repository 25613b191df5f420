package TeltaVo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The remote-hook client against a hook server played by the test on 127.0.0.1: the server's
 * notifications reach the event sink, and the sink's reply goes back to the server in the
 * server's envelope.
 */
public class TeltaVoClientTest {

	/** The application's side: what the server asked, and its answer. */
	static class Events implements TeltaVoClient.IServerEvents {
		final BlockingQueue<String> m_asked = new LinkedBlockingQueue<>();

		public void onRestart() {
			m_asked.add("restart");
		}

		public void onExit() {
		}

		public void onIdle() {
		}

		public boolean onAreaHookUp(IAreaHookData area, IHandledMessageResult reply) {
			m_asked.add("up sector=" + area.getSector() + " area=" + area.getArea() + " channel=" + area.getChannel());
			reply.property("word", "keys");
			return true;
		}

		public boolean onAreaHookMove(IAreaHookData area, IHandledMessageResult reply) {
			m_asked.add("move sector=" + area.getSector());
			return false;
		}
	}

	TeltaVoClient m_client = new TeltaVoClient();
	Events m_events = new Events();
	DatagramSocket m_server;

	@Before
	public void start() throws Exception {
		m_server = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		m_server.setSoTimeout(10000);
		assertTrue(m_client.Init(r -> r.run(), m_events, (tag, message) -> {
		}));
	}

	@After
	public void stop() {
		m_client.m_bRun = false;
		m_server.close();
	}

	String ask(String strNotification) throws Exception {
		byte[] bytes = strNotification.getBytes("UTF-8");
		m_server.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), m_client.m_dg.getLocalPort()));
		DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
		m_server.receive(reply);
		return new String(reply.getData(), 0, reply.getLength(), "UTF-8");
	}

	@Test
	public void anAreaHookIsAnsweredToTheServer() throws Exception {
		String reply = ask("<envelop>req_7<notification>area_hook_up<sector>3</sector><area>2</area><evt_id>5</evt_id></notification></envelop>");
		assertEquals("up sector=3 area=2 channel=5", m_events.m_asked.poll(10, TimeUnit.SECONDS));
		assertTrue(reply, reply.startsWith("<envelop>req_7"));
		assertTrue(reply, reply.contains("<word>keys</word>"));
		assertTrue(reply, reply.contains("<handled>true</handled>"));
	}
}
