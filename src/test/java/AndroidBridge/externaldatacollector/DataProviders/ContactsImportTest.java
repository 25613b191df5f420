package AndroidBridge.externaldatacollector.DataProviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.si.sk.ime.server.UrgentSharedData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import RalveNex.com.CoreAdapter;
import RalveNex.com.CoreTesting;
import services.com.Update.UpdateInfo;

/**
 * The names of the phone's contacts, read by the contacts data provider, go through the
 * application's import of personal word sets into the dictionary of the current language.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsImportTest
{
	/** the contacts of the phone */
	public static class Contacts extends ContentProvider
	{
		@Override
		public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME });
			cursor.addRow(new Object[] { 1, "mirta", "Mirta" });
			cursor.addRow(new Object[] { 2, "oskar", "Oskar Vance" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void contactNamesBecomeWordsOfTheDictionary() throws Exception
	{
		CoreTesting.awaitCore();
		CoreAdapter adapter = CoreAdapter.getInstance(null);
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(Contacts.class).create(info);

		ArrayList<String> names = new ContactsDataProvider(null).getText();
		assertEquals(Arrays.asList("Mirta", "Oskar Vance"), names);
		UpdateInfo.UpdateContent content = new UpdateInfo.UpdateContent();
		content.m_NewContacts = names.toArray(new String[0]);
		UrgentSharedData.INTERNATIONALIZATION.ImportWordsJIT importer = UrgentSharedData.INTERNATIONALIZATION.getWordsImportRunner(content);
		importer.run();
		importer.result(null);

		assertTrue(CoreTesting.tapWord(adapter, "Mirta").contains("Mirta"));
		CoreTesting.endWord(adapter);
		assertTrue(CoreTesting.tapWord(adapter, "Vance").contains("Vance"));
	}
}
