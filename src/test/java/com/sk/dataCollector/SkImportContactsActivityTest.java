package com.sk.dataCollector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The contacts import screen collects the address book (names, phones, mails, postal addresses,
 * messengers) in the background and logs every contact.
 */
@RunWith(RobolectricTestRunner.class)
public class SkImportContactsActivityTest {

	@Test
	public void importLogsEveryContact() throws Exception {
		DeviceContacts.install();

		Robolectric.buildActivity(SkImportContactsActivity.class).setup();
		for (int i = 0; i < 200 && ShadowLog.getLogsForTag("SkContact").isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("SkContact");
		assertEquals(2, logged.size());
		assertEquals("CONTACT [id=1] name=Ada Lovelace Phone(s):+44 20 7946 0000 Mail(s):ada@example.org "
				+ "Address(es):12 St James's Square, London IM(s):name=ada protocol=Jabber ", logged.get(0).msg);
		assertEquals("CONTACT [id=2] name=Charles Babbage No phone. Mail(s):charles@example.org Address(es):No IM. ",
				logged.get(1).msg);
	}
}
