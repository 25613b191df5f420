package org.torvivel.commerce.users;

import static org.junit.Assert.assertEquals;

import com.amazon.dynamo.envelop.CloudStandIn;
import com.amazon.dynamo.envelop.CloudTestRunner;
import com.si.sk.ime.server.UrgentSharedData;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(CloudTestRunner.class)
public class CommerceProviderTest {

	@Test
	public void grantsCheckRecordsTheNewUser() throws Exception
	{
		CloudStandIn cloud = new CloudStandIn().start().table("sk_ime_user", "index");
		try
		{
			// as the screens activate the program for their context
			UrgentSharedData.ActivateForContext(RuntimeEnvironment.getApplication(), null);

			Map<String, Map<String, Object>> users = cloud.m_items.get("sk_ime_user");
			long lEnd = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
			while( users.isEmpty() && System.nanoTime() < lEnd )
				Thread.sleep(20);
			assertEquals(1, users.size());
			Map<String, Object> user = users.values().iterator().next();
			assertEquals("1", ((Map<?, ?>) user.get("version")).get("S"));
			assertEquals("direct", ((Map<?, ?>) user.get("campaign")).get("S"));
		}
		finally
		{
			cloud.stop();
		}
	}
}
