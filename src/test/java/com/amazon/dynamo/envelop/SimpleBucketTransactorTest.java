package com.amazon.dynamo.envelop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bridalia.com.ThreadPooling;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Files to and from an S3 bucket, against the S3 stand-in. */
public class SimpleBucketTransactorTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	CloudStandIn m_cloud;

	@Before
	public void setUp() throws Exception
	{
		m_cloud = new CloudStandIn().start();
		ThreadPooling.setup(2);
	}

	@After
	public void tearDown() throws Exception
	{
		m_cloud.stop();
	}

	@Test
	public void uploadDownloadListRemove() throws Exception
	{
		SimpleBucketTransactor transactor = new SimpleBucketTransactor();
		transactor.Connect(new FileInputStream("src/main/assets/credentials/credentials.prop"));
		File dir = new File(m_folder.getRoot(), "downloads");
		transactor.setEndpoints(dir, "sk-words");
		assertTrue(dir.isDirectory());
		assertTrue(m_cloud.m_buckets.containsKey("sk-words"));

		HashMap<String, String> meta = new HashMap<String, String>();
		meta.put("lang", "en");
		byte[] arr = "hello words".getBytes("UTF-8");
		// '_' and capitals in a bucket name become S3's form
		SimpleBucketTransactor.UploadResult up = transactor.AttachStream(new ByteArrayInputStream(arr), meta, "SK_Words", "en.dic");
		assertTrue(String.valueOf(up.getException()), up.success());
		assertEquals("sk-words", up.getBucket());

		SimpleBucketTransactor.AsyncDownloadResult down = transactor.ImplementImportRemoteObject("en.dic", "sk-words");
		assertNull(down.getExceptionOccured());
		assertArrayEquals(arr, CloudStandIn.read(down.getInputStream()));
		assertEquals("en", down.getMetadata().get("lang"));

		assertEquals(1, transactor.list("sk-words", null, null).getObjectSummaries().size());
		assertNull(transactor.RemoveObject("sk-words", "en.dic", null).getException());
		assertEquals(0, transactor.list("sk-words", null, null).getObjectSummaries().size());

		// a missing object comes back inside the result
		assertTrue(transactor.ImplementImportRemoteObject("en.dic", "sk-words").getExceptionOccured() != null);
	}
}
