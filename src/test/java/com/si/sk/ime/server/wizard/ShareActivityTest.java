package com.si.sk.ime.server.wizard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sk.dataCollector.DeviceContacts;
import com.sk.ime.wearable.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The share screen posts to Twitter after the user signs in there (the Twitter host is a local
 * server named by the setting sk.twitter.host), and mails the share text to the contacts chosen
 * from the address book.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	HttpServer m_Server;
	volatile String m_sPosted;

	@After
	public void stopServer() {
		m_Server.stop(0);
	}

	@Test
	public void postsToTwitterAfterSignInAndMailsTheChosenContacts() throws Exception {
		m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_Server.createContext("/oauth/request_token", ex -> answer(ex, "application/x-www-form-urlencoded",
				"oauth_token=request-1&oauth_token_secret=secret-1&oauth_callback_confirmed=true"));
		m_Server.createContext("/oauth/access_token", ex -> answer(ex, "application/x-www-form-urlencoded",
				"oauth_token=access-1&oauth_token_secret=secret-2&user_id=7&screen_name=ada"));
		m_Server.createContext("/1.1/", ex -> {
			m_sPosted = ex.getRequestURI().getPath() + "\n" + read(ex.getRequestBody());
			answer(ex, "application/json", "{\"id\":1,\"id_str\":\"1\",\"text\":\"posted\","
					+ "\"created_at\":\"Wed Aug 27 13:08:45 +0000 2014\",\"user\":{\"id\":7,\"screen_name\":\"ada\"}}");
		});
		m_Server.start();
		System.setProperty(TwitterApp.HOST_PROPERTY, "http://127.0.0.1:" + m_Server.getAddress().getPort());

		// an installed app is signed
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a0b0c") };

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		share.findViewById(R.id.twitterImageBtn).performClick();
		Dialog signIn = null;
		for (int i = 0; i < 200 && signIn == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			signIn = ShadowDialog.getLatestDialog();
		}
		WebView page = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(System.getProperty(TwitterApp.HOST_PROPERTY) + "/oauth/authorize?oauth_token=request-1",
				shadowOf(page).getLastLoadedUrl());

		// the user signs in on the page, which goes on to the app's callback
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				TwitterApp.CALLBACK_URL + "?oauth_token=request-1&oauth_verifier=verifier-1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m_sPosted.startsWith("/1.1/statuses/update_with_media.json\n"));
		assertTrue(m_sPosted.contains(Html.fromHtml(share.getString(
				R.string.i_downloaded_si_revolution_alphabetic_keyboard_look_at_the_screen_space_im_saving_get_it_free_)).toString()));
		assertTrue(m_sPosted.contains("filename=\"share_image.png\""));
		assertEquals(share.getString(R.string.posted_successfully), ShadowToast.getTextOfLatestToast());

		// by e-mail: all contacts with an address are chosen
		DeviceContacts.install();
		share.findViewById(R.id.emailImageBtn).performClick();
		Intent mail = shadowOf(share).getNextStartedActivity();
		ShareToEmail contacts = Robolectric.buildActivity(ShareToEmail.class, mail).setup().get();
		for (int i = 0; i < 200 && contacts.findViewById(R.id.contactProgressBar).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		((CheckBox) contacts.findViewById(R.id.contactList_checkBox)).performClick();
		contacts.findViewById(R.id.shearBtn).performClick();
		Intent chooser = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "ada@example.org", "charles@example.org" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(contacts.isFinishing());
	}

	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toString("ISO-8859-1");
	}

	static void answer(HttpExchange ex, String type, String body) throws java.io.IOException {
		read(ex.getRequestBody());
		ex.getResponseHeaders().add("Content-Type", type);
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
