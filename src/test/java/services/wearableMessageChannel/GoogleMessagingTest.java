package services.wearableMessageChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.wearable.Node;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.UrgentSharedData;

import utils.reflected.ConfigModel;
import utils.reflected.HandlesRemoteStream;
import utils.reflected.IDynamicAction;
import utils.reflected.MessageEnvelop;
import utils.reflected.MessageRequest;
import utils.reflected.MessageTypeHandler;

/**
 * The watch link: the application's GoogleMessaging (started with the model) is the phone; a
 * second GoogleMessaging on the same model is the watch, both joined by the Play services
 * stand-in's in-process network.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleMessagingTest {

	/** Message and stream handlers of the model that answer the other end. */
	public static class Answers {
		static final BlockingQueue<String> sm_streams = new LinkedBlockingQueue<>();

		@MessageTypeHandler(handled = "watch.theme")
		String theme(String strAsked) {
			return "theme of " + strAsked;
		}

		@MessageTypeHandler(handled = "")
		Integer twice(Integer i) {
			return i * 2;
		}

		@HandlesRemoteStream(target = "wordlist")
		void wordList(InputStream is, Map<String, String> params) throws Exception {
			sm_streams.add(params.get("lang") + "|" + read(is));
		}

		@HandlesRemoteStream(target = "dictionary")
		void dictionary(Map<String, String> params, InputStream is) throws Exception {
			sm_streams.add(params.get("lang") + "|" + params.get("name") + "|" + read(is));
		}

		static String read(InputStream is) throws Exception {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buff = new byte[7];
			int n;
			while ((n = is.read(buff)) > 0) {
				bytes.write(buff, 0, n);
			}
			return bytes.toString("UTF-8");
		}
	}

	/** A message with content, as the other end sends it. */
	static class Ask extends MessageEnvelop {
		Ask(String strTo, Object content) {
			super("watch", strTo);
			m_content = content;
		}
	}

	/** Takes the answer (or the exception) of a request. */
	static class Take implements IDynamicAction {
		final BlockingQueue<Object> m_queue = new LinkedBlockingQueue<>();

		public Object exec() {
			return null;
		}

		public Object exec(Object... args) {
			return call(args);
		}

		public Object call(Object... params) {
			m_queue.add(params[0]);
			return null;
		}

		public void args(Object[] args) {
		}

		Object next() throws InterruptedException {
			return m_queue.poll(10, TimeUnit.SECONDS);
		}
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!c.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	GoogleMessaging m_phone, m_watch;
	Take m_answers = new Take(), m_failures = new Take();

	@Before
	public void connectTheWatch() throws Exception {
		ConfigModel.addReflectedClass(Answers.class, true);
		ConfigModel.getModelObjectRef(Answers.class).get();
		m_phone = ConfigModel.getModelObjectRef(GoogleMessaging.class).get();
		waitFor(() -> m_phone.m_setNodes != null);
		final Node before = m_phone.m_workingNode;
		m_watch = new GoogleMessaging(m_phone.m_strCap);
		m_watch.m_handleRequest = m_phone.m_handleRequest;
		m_watch.init(RuntimeEnvironment.getApplication());
		waitFor(() -> m_watch.m_workingNode != null && m_phone.m_workingNode != before);
	}

	@After
	public void disconnectTheWatch() throws Exception {
		m_watch.mGoogleApiClient.disconnect();
		waitFor(() -> m_phone.m_setNodes.isEmpty());
		// the next test starts the application again in this process, as a new process would
		Field f = AppContextHolder.class.getDeclaredField("application");
		f.setAccessible(true);
		f.set(null, null);
	}

	File file(String strText) throws Exception {
		File f = File.createTempFile("stream", ".txt", RuntimeEnvironment.getApplication().getCacheDir());
		FileOutputStream out = new FileOutputStream(f);
		out.write(strText.getBytes("UTF-8"));
		out.close();
		return f;
	}

	@Test
	public void theWatchIsAnsweredAndAFileStreamReachesIt() throws Exception {
		m_watch.sendMessage(new MessageRequest(new Ask("watch.theme", "dark"), m_answers, m_failures));
		assertEquals("theme of dark", m_answers.next());

		Map<String, String> params = new LinkedHashMap<>();
		params.put("lang", "en_US");
		m_phone.sendFile(file("keyboard words"), "wordlist", params);
		assertEquals("en_US|keyboard words", Answers.sm_streams.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void answersByNameElseByContentClassElseWithAnException() throws Exception {
		// the name is taken first: an Integer sent to the named handler does not reach twice()
		m_watch.sendMessage(new MessageRequest(new Ask("watch.theme", "light"), m_answers, m_failures));
		assertEquals("theme of light", m_answers.next());
		m_watch.sendMessage(new MessageRequest(new Ask("watch.count", 21), m_answers, m_failures));
		assertEquals(42, m_answers.next());

		m_watch.sendMessage(new MessageRequest(new Ask("watch.unknown", "x"), m_answers, m_failures));
		Object failure = m_failures.next();
		assertTrue(String.valueOf(failure), failure instanceof Exception);
		assertTrue(((Exception) failure).getMessage().contains("watch.unknown"));
		m_watch.sendMessage(new MessageRequest(new Ask("watch.theme", 5), m_answers, m_failures));
		assertNotNull(m_failures.next());
		assertTrue(m_answers.m_queue.isEmpty());
	}

	@Test
	public void streamParamsAreDecodedForAHandlerTakingThemFirst() throws Exception {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("lang", "he_IL");
		params.put("name", "a b&c=d/e");
		m_phone.sendFile(file("שלום keys"), "dictionary", params);
		assertEquals("he_IL|a b&c=d/e|שלום keys", Answers.sm_streams.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void aLanguagePackStreamedFromTheWatchBecomesAnInstalledLanguage() throws Exception {
		File pack = File.createTempFile("pack", ".zip", RuntimeEnvironment.getApplication().getCacheDir());
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pack));
		out.putNextEntry(new ZipEntry("DE/passport.xml"));
		out.write("<passport><id>DE.1</id><specifics>Deutsch</specifics></passport>".getBytes("UTF-8"));
		out.close();
		m_watch.sendFile(pack, "language", new LinkedHashMap<>());
		waitFor(() -> UrgentSharedData.INTERNATIONALIZATION.getInstalledLanguages().containsKey("DE"));
		assertTrue(new File(SKApplication.getInstance().getRootDirectory() + "content/DE/passport.xml").isFile());
	}
}
