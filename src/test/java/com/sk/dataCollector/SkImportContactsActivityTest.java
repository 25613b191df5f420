package com.sk.dataCollector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.ArrayList;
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

	/** The device's contacts: one contact with all kinds of data, one with a mail only. */
	public static class Contacts extends ContentProvider {
		static final String[] COLUMNS = { "contact_id", "mimetype", "data1", "data2", "data3", "data4", "data5",
				"data6", "data7", "data8", "data9", "data10" };
		List<Object[]> m_Data = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			data("1", Phone.CONTENT_ITEM_TYPE, "+44 20 7946 0000");
			data("1", Email.CONTENT_ITEM_TYPE, "ada@example.org");
			data("1", StructuredPostal.CONTENT_ITEM_TYPE, "12 St James's Square, London", "1", null, "12 St James's Square",
					null, null, "London", null, "SW1Y", "UK");
			data("1", Im.CONTENT_ITEM_TYPE, "ada", null, null, null, String.valueOf(Im.PROTOCOL_JABBER));
			data("2", Email.CONTENT_ITEM_TYPE, "charles@example.org");
			return true;
		}

		void data(String contact, String type, String... values) {
			Object[] row = new Object[COLUMNS.length];
			row[0] = contact;
			row[1] = type;
			System.arraycopy(values, 0, row, 2, values.length);
			m_Data.add(row);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor contacts = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				contacts.addRow(new Object[] { "1", "Ada Lovelace", "1" });
				contacts.addRow(new Object[] { "2", "Charles Babbage", "0" });
				return contacts;
			}
			String type = uri.equals(Phone.CONTENT_URI) ? Phone.CONTENT_ITEM_TYPE
					: uri.equals(Email.CONTENT_URI) ? Email.CONTENT_ITEM_TYPE : args[1];
			MatrixCursor rows = new MatrixCursor(COLUMNS);
			for (Object[] row : m_Data) {
				if (row[0].equals(args[0]) && row[1].equals(type)) {
					rows.addRow(row);
				}
			}
			return rows;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void importLogsEveryContact() throws Exception {
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);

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
