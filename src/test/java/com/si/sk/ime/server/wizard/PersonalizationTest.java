package com.si.sk.ime.server.wizard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.si.sk.ime.server.UrgentSharedData;
import com.sk.ime.wearable.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import RalveNex.com.CoreAdapter;
import RalveNex.com.CoreTesting;

/**
 * The personalization screen picks the sources; the import service gathers their words (the
 * phone's contacts, the SMS inbox, the Twitter timeline, the mail contacts feed and the words file)
 * and imports them into the dictionary of the current language.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalizationTest
{
	/**
	 * the phone's contacts: one contact, without mail addresses (the English alphabet has no '@', and
	 * the engine's encoder throws on a letter outside the alphabet)
	 */
	public static class Contacts extends ContentProvider
	{
		@Override
		public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(ContactsContract.RawContacts.CONTENT_URI))
				cursor.addRow(new Object[] { 7, 0 });
			else if (uri.equals(ContactsContract.Contacts.CONTENT_URI) && "7".equals(args[0]))
				cursor.addRow(new Object[] { "Zelda Quimby", 0 });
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

	/** the SMS inbox: two messages */
	public static class Sms extends Contacts
	{
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "body" });
			cursor.addRow(new Object[] { 1, "see the quokka" });
			cursor.addRow(new Object[] { 2, "bring it" });
			return cursor;
		}
	}

	HttpServer m_Server;

	@Before
	public void serve() throws Exception
	{
		m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/1/statuses/user_timeline.xml", "<statuses><status><text>the wombat</text></status></statuses>");
		serve("/m8/feeds/contacts/default/full", "{\"feed\":{\"entry\":[{\"title\":{\"$t\":\"Ottilie Brandt\"}}]}}");
		m_Server.start();
		String host = "http://127.0.0.1:" + m_Server.getAddress().getPort();
		System.setProperty(TwitterApp.HOST_PROPERTY, host);
		System.setProperty(Personalization.FEED_HOST_PROPERTY, host);
	}

	void serve(String path, final String body)
	{
		m_Server.createContext(path, exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
	}

	@After
	public void stop()
	{
		m_Server.stop(0);
	}

	@Test
	public void wordsOfEverySourceReachTheDictionary() throws Exception
	{
		CoreTesting.awaitCore();
		CoreAdapter adapter = CoreAdapter.getInstance(null);
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		Robolectric.buildContentProvider(Sms.class).create("sms");
		// the keyboard has started (its start sets this state; the keyboard service does not start under
		// this Android host)
		UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase().setString(UrgentSharedData.WORKFLOW.class, "state",
				UrgentSharedData.WORKFLOW.STATE_ALERT);

		Activity screen = Robolectric.buildActivity(Personalization.class).setup().get();
		screen.findViewById(R.id.Sms_).performClick();
		((EditText) screen.findViewById(R.id.twitterEditText)).setText("zoo");
		screen.findViewById(R.id.Twitter).performClick();
		screen.findViewById(R.id.startButtonText).performClick();
		Intent result = shadowOf(screen).getResultIntent();
		boolean[] services = result.getBooleanArrayExtra("services");
		assertArrayEquals(new boolean[] { true, true, false, false, true, true, true }, services);

		// the mail feed, signed in before, and the words file
		services[2] = true;
		PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("oauth_token", "t")
				.putString("oauth_token_secret", "s").commit();
		File folder = new File(Environment.getExternalStorageDirectory(), screen.getString(R.string.app_name));
		folder.mkdirs();
		FileWriter file = new FileWriter(new File(folder, "personalization2.txt"));
		file.write("my platypus");
		file.close();

		Intent start = new Intent(screen, PersonalizationService.class).putExtra("services", services);
		Robolectric.buildService(PersonalizationService.class, start).create().startCommand(0, 1);
		CoreTesting.awaitWord(adapter, "platypus");
		// the import holds the engine's interface until it has added every entry
		assertTrue(UrgentSharedData.INTERFACES.sm_InterfaceAccess.tryAcquire(20, TimeUnit.SECONDS));
		UrgentSharedData.INTERFACES.sm_InterfaceAccess.release();
		for (String word : new String[] { "platypus", "Quimby", "quokka", "wombat", "Ottilie" })
		{
			assertTrue(word, CoreTesting.tapWord(adapter, word).contains(word));
			CoreTesting.endWord(adapter);
		}
	}
}
