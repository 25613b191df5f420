package org.torvivel.commerce.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bridalia.com.ThreadPooling;

import com.amazon.dynamo.envelop.Dynalite;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A commerce provider that could not connect at first, against dynalite. */
public class CommerceProviderConnectionTest {

	/** Collects what the provider reports. */
	static class Results implements ICommerceResultIme
	{
		LinkedBlockingQueue<Object> m_queue = new LinkedBlockingQueue<Object>();
		public void onSaved(skImeUser user) { m_queue.add(user); }
		public void onLoaded(skImeUser user) { m_queue.add(user); }
		public void onFailed(Exception exc) { m_queue.add(exc); }
		public void onNextScanningResult(skImeUser user) { m_queue.add(user); }
	}

	static InputStream credentials()
	{
		try
		{
			return new FileInputStream("src/main/assets/credentials/credentials.prop");
		}
		catch( IOException e )
		{
			return null;
		}
	}

	Dynalite m_dynalite;

	@Before
	public void setUp() throws Exception
	{
		m_dynalite = Dynalite.start().table("sk_ime_user", "index");
		ThreadPooling.setup(2);
	}

	@After
	public void tearDown() throws Exception
	{
		m_dynalite.stop();
	}

	@Test
	public void connectsLaterThroughItsRetryCredentials() throws Exception
	{
		// no credentials at start nor on retry: the caller is told at once
		try
		{
			new CommerceProvider(null, () -> null).LoadImeUser(new skImeUser(), new Results());
			fail();
		}
		catch( CommerceProvider.NoConnectionException e )
		{
		}

		// no credentials at start; the retry reads the credentials asset
		CommerceProvider provider = new CommerceProvider(null, CommerceProviderConnectionTest::credentials);
		skImeUser user = new skImeUser();
		user.setOsId("os-1");
		user.setVersion("1");
		user.setCampaign("direct");
		Results results = new Results();
		provider.SaveImeUser(user, results);
		assertTrue(results.m_queue.poll(30, TimeUnit.SECONDS) == user);

		provider.queryByOsId("os-1", results);
		skImeUser found = (skImeUser) results.m_queue.poll(30, TimeUnit.SECONDS);
		assertEquals(user.getHash(), found.getHash());
		assertEquals(1, m_dynalite.items("sk_ime_user").size());
	}
}
