package marshal.com.genericTxRx;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

import bridalia.com.ITaskSchedulingEvents;
import marshal.com.binary.IOnDataReceived;
import marshal.com.binary.IRx;
import marshal.com.binary.ITx;
import marshal.com.binary.ITxRx;
import marshal.com.binary.MarshallingMaster;
import marshal.com.binary.toBeMarshalled;
import marshal.com.binary.marshallers.types.ByteBufferLoadPersist;

public class genericNetMarshalServerTest {

	public static class Word {
		@toBeMarshalled String m_sWord;
	}

	public static class Other {
		@toBeMarshalled int m_iValue;
	}

	static class Events implements ITaskSchedulingEvents {
		Object m_result;
		Exception m_exception;
		int m_nCalls;

		public void result(Object o) { m_result = o; m_nCalls++; }
		public void onException(Exception exRunning) { m_exception = exRunning; m_nCalls++; }
		public void beginExecuting() {}
	}

	static class Received implements ITxRx, IRx {
		final byte[] m_arrParcel;

		Received(byte[] arrParcel) { m_arrParcel = arrParcel; }

		public ByteBuffer receive() { return ByteBuffer.wrap(m_arrParcel).order(ByteOrder.LITTLE_ENDIAN); }
		public void setAsyncSink(IOnDataReceived sink) {}
		public ITx getTx() { return null; }
		public IRx getRx() { return this; }
		public void Init(String send, int port) {}
		public void setDestination(String dstn, int dstn_port) {}
	}

	static genericNetMarshalServer server(byte[] arrParcel, Events events, Class[] classes) throws Exception {
		genericNetMarshalServer server = new genericNetMarshalServer() {
			String forState() { return null; }
			void startListening() {}
		};
		server.setTxRx(new Received(arrParcel));
		server.setDispatcher(events);
		server.setSupportedClasses(classes);
		return server;
	}

	@Test
	public void parcelThatFailsToUnmarshalIsReportedAsException() throws Exception {
		ByteBufferLoadPersist buffer = new ByteBufferLoadPersist(1000);
		MarshallingMaster master = new MarshallingMaster();
		master.Update(new Class[] { Word.class }, buffer);
		Word w = new Word();
		w.m_sWord = "keyboard";
		master.Marshal(w);

		Events events = new Events();
		server(buffer.getBytes(), events, new Class[] { Other.class }).Unmarshal();

		assertEquals(1, events.m_nCalls);
		assertEquals("unknown_class", events.m_exception.getMessage());
	}
}
