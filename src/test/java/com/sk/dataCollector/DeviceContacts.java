package com.sk.dataCollector;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * The device's contacts provider for the tests: one contact with all kinds of data, one with a mail
 * only, no photos. Data rows are asked for by their table (phones, mails) or by contact and kind.
 */
public class DeviceContacts extends ContentProvider {
	static final String[] DATA = { "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8",
			"data9", "data10" };
	List<Map<String, Object>> m_Contacts = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> m_Data = new ArrayList<Map<String, Object>>();

	/** Put in place of the device's contacts. */
	public static void install() {
		Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		contact("1", "Ada Lovelace", "1");
		contact("2", "Charles Babbage", "0");
		data("1", Phone.CONTENT_ITEM_TYPE, "+44 20 7946 0000");
		data("1", Email.CONTENT_ITEM_TYPE, "ada@example.org");
		data("1", StructuredPostal.CONTENT_ITEM_TYPE, "12 St James's Square, London", "1", null, "12 St James's Square",
				null, null, "London", null, "SW1Y", "UK");
		data("1", Im.CONTENT_ITEM_TYPE, "ada", null, null, null, String.valueOf(Im.PROTOCOL_JABBER));
		data("2", Email.CONTENT_ITEM_TYPE, "charles@example.org");
		return true;
	}

	void contact(String id, String name, String hasPhone) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put(ContactsContract.Contacts._ID, id);
		row.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		row.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, hasPhone);
		m_Contacts.add(row);
	}

	void data(String contact, String type, String... values) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put(ContactsContract.Data.CONTACT_ID, contact);
		row.put(ContactsContract.Data.MIMETYPE, type);
		for (Map<String, Object> c : m_Contacts) {
			if (c.get(ContactsContract.Contacts._ID).equals(contact)) {
				row.put(ContactsContract.Contacts.DISPLAY_NAME, c.get(ContactsContract.Contacts.DISPLAY_NAME));
			}
		}
		for (int i = 0; i < values.length; i++) {
			row.put(DATA[i], values[i]);
		}
		m_Data.add(row);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
			rows = m_Contacts;
		} else if (uri.equals(Phone.CONTENT_URI) || uri.equals(Email.CONTENT_URI)
				|| uri.equals(ContactsContract.Data.CONTENT_URI)) {
			String type = uri.equals(Phone.CONTENT_URI) ? Phone.CONTENT_ITEM_TYPE
					: uri.equals(Email.CONTENT_URI) ? Email.CONTENT_ITEM_TYPE : args[1];
			for (Map<String, Object> row : m_Data) {
				if (row.get(ContactsContract.Data.MIMETYPE).equals(type)
						&& (args == null || row.get(ContactsContract.Data.CONTACT_ID).equals(args[0]))) {
					rows.add(row);
				}
			}
		}
		if (projection == null) {
			List<String> all = new ArrayList<String>(Arrays.asList(ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER,
					ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE));
			all.addAll(Arrays.asList(DATA));
			projection = all.toArray(new String[0]);
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	public String getType(Uri uri) { return null; }
	public Uri insert(Uri uri, ContentValues values) { return null; }
	public int delete(Uri uri, String selection, String[] args) { return 0; }
	public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
