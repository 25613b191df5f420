package marshal.com.binary.marshallers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

import marshal.com.binary.IOnDataReceived;
import marshal.com.binary.IRx;
import marshal.com.binary.ITx;
import marshal.com.binary.ITxRx;

/**
 * A call on an interface goes from the client proxy through a transport to the stub that runs
 * it on the implementer, and its return comes back.
 */
public class MarshalInterfaceInvokeTest {

	public interface ISpeller {
		String correct(String word);

		Integer count(String word, Integer times);

		String count(String word, String suffix);
	}

	public static class Speller implements ISpeller {
		public String correct(String word) {
			return word.replace("teh", "the");
		}

		public Integer count(String word, Integer times) {
			return word.length() * times;
		}

		public String count(String word, String suffix) {
			return word + suffix;
		}
	}

	/**
	 * The wire between the two ends: the bytes of a sent call reach the stub, its answer is
	 * received; little-endian, as ByteBufferLoadPersist writes.
	 */
	static class Wire implements ITxRx, ITx, IRx {
		final StubInvokeSerializer m_stub = new StubInvokeSerializer();
		ByteBuffer m_sent, m_answer;

		public ITx getTx() {
			return this;
		}

		public IRx getRx() {
			return this;
		}

		public void Init(String send, int port) {
		}

		public void setDestination(String dstn, int dstn_port) {
		}

		public ByteBuffer InitTransactionBuffer(int count) {
			return m_sent = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
		}

		public void send(ByteBuffer buffer) {
		}

		public void Send() {
			byte[] bytes = new byte[m_sent.position()];
			System.arraycopy(m_sent.array(), 0, bytes, 0, bytes.length);
			m_answer = ByteBuffer.wrap(m_stub.invokeFromBuffer(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN))).order(ByteOrder.LITTLE_ENDIAN);
		}

		public ByteBuffer receive() {
			return m_answer;
		}

		public void setAsyncSink(IOnDataReceived sink) {
		}
	}

	MarshalInterfaceInvoke_Proxy connect() throws Exception {
		Wire wire = new Wire();
		wire.m_stub.applyTo(ISpeller.class);
		wire.m_stub.connect(new Speller());
		MarshalInterfaceInvoke_Proxy proxy = MarshalInterfaceInvoke_Proxy.createInstance(ISpeller.class);
		proxy.setTxRx(wire);
		return proxy;
	}

	static Object call(MarshalInterfaceInvoke_Proxy proxy, String sMethod, Object... args) {
		Object[] back = (Object[]) proxy.invokeSync(sMethod, args);
		return back == null ? "no answer" : back[0];
	}

	@Test
	public void aCallReachesTheImplementerAndItsReturnComesBack() throws Exception {
		MarshalInterfaceInvoke_Proxy proxy = connect();
		assertEquals("the key", call(proxy, "correct", "teh key"));
		assertEquals("the", call(proxy, "correct", "teh"));
	}

	@Test
	public void overloadsOfOneNameReachTheirOwnMethods() throws Exception {
		MarshalInterfaceInvoke_Proxy proxy = connect();
		assertEquals(12, call(proxy, "count", "keys", 3));
		assertEquals("keys!", call(proxy, "count", "keys", "!"));
	}

	@Test
	public void anUnknownMethodIsNotSent() throws Exception {
		MarshalInterfaceInvoke_Proxy proxy = connect();
		assertNull(proxy.invokeSync("spell", new Object[] { "keys" }));
		assertNull(((Wire) proxy.getTxRx()).m_answer);
	}
}
