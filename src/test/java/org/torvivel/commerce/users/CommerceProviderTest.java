package org.torvivel.commerce.users;

import static org.junit.Assert.assertEquals;

import com.amazon.dynamo.envelop.CloudTestRunner;
import com.amazon.dynamo.envelop.Dynalite;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.si.sk.ime.server.GrantsStarts;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.WebGrantsController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(CloudTestRunner.class)
public class CommerceProviderTest {

	@Test
	public void twoStartsRecordTheUserOnce() throws Exception
	{
		Dynalite dynalite = Dynalite.start().table("sk_ime_user", "index");
		try
		{
			// as the screens activate the program for their context: the new user is recorded and
			// kept in the grants for the next start
			UrgentSharedData.ActivateForContext(RuntimeEnvironment.getApplication(), null);
			String sHash = GrantsStarts.awaitKeptUserHash();
			List<Map<String, AttributeValue>> users = dynalite.items("sk_ime_user");
			assertEquals(1, users.size());
			assertEquals(sHash, users.get(0).get("index").getS());
			assertEquals("1", users.get(0).get("version").getS());
			assertEquals("direct", users.get(0).get("campaign").getS());
			assertEquals(sHash, WebGrantsController.getImeUserAmazon().getHash());

			// the next start finds the kept user and records no other
			GrantsStarts.restart();
			skImeUser fresh = WebGrantsController.getImeUserAmazon();
			UrgentSharedData.ActivateForContext(RuntimeEnvironment.getApplication(), null);
			long lEnd = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
			while( WebGrantsController.getImeUserAmazon() == fresh && System.nanoTime() < lEnd )
				Thread.sleep(20);
			assertEquals(sHash, WebGrantsController.getImeUserAmazon().getHash());
			assertEquals(1, dynalite.items("sk_ime_user").size());
		}
		finally
		{
			dynalite.stop();
		}
	}
}
