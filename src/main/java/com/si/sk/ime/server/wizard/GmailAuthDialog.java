package com.si.sk.ime.server.wizard;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.si.sk.ime.server.CLog;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * Mail account sign-in (OAuth 1.0a) in a web page. On success the token and secret are stored in
 * the default preferences as "oauth_token" and "oauth_token_secret", where Personalization and
 * PersonalizationService read them. The dialog dismisses itself when the sign-in ends, whatever
 * the outcome.
 * The host is the system property "sk.gmail.oauth.host" (scheme, host and port, e.g.
 * "http://127.0.0.1:8080"); the token requests go below its "/accounts/".
 */
public class GmailAuthDialog extends Dialog {
	public static final String HOST_PROPERTY = "sk.gmail.oauth.host";
	private static final String DEFAULT_HOST = "https://www.google.com";
	/** Access asked for: the contacts feed that PersonalizationService reads. */
	private static final String SCOPE = "https://www.google.com/m8/feeds/";
	/** The sign-in page redirects here; the dialog catches the redirect instead of loading it. */
	private static final String CALLBACK_URL = "sk-gmail://callback";

	private WebView m_WebView;
	private OAuthConsumer m_Consumer;
	private OAuthProvider m_Provider;

	public GmailAuthDialog(Context context) {
		super(context);
		String host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
		m_Consumer = new CommonsHttpOAuthConsumer(Personalization.CONSUMER_KEY,
				Personalization.CONSUMER_SECRET);
		m_Provider = new CommonsHttpOAuthProvider(host
				+ "/accounts/OAuthGetRequestToken?scope=" + Uri.encode(SCOPE),
				host + "/accounts/OAuthGetAccessToken",
				host + "/accounts/OAuthAuthorizeToken");
	}

	/**
	 * Runs on the first show: builds the page and starts the request token fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_WebView = new WebView(getContext());
		m_WebView.getSettings().setJavaScriptEnabled(true);
		m_WebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				new RetrieveAccessToken().execute(Uri.parse(url).getQueryParameter("oauth_verifier"));
				return true;
			}
		});
		setContentView(m_WebView);
		new RetrieveRequestToken().execute();
	}

	// Yields the sign-in page address, or null when the request token could not be had
	private class RetrieveRequestToken extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				return m_Provider.retrieveRequestToken(m_Consumer, CALLBACK_URL);
			} catch (Exception e) {
				CLog.d("debug.exception", "gmail request token Message = " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String authUrl) {
			if (authUrl == null) {
				dismiss();
			} else {
				m_WebView.loadUrl(authUrl);
			}
		}
	}

	// Trades the verifier for the access token; a denied sign-in has none and fails
	private class RetrieveAccessToken extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... verifier) {
			try {
				m_Provider.retrieveAccessToken(m_Consumer, verifier[0]);
				return true;
			} catch (Exception e) {
				CLog.d("debug.exception", "gmail access token Message = " + e.getMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
						.putString("oauth_token", m_Consumer.getToken())
						.putString("oauth_token_secret", m_Consumer.getTokenSecret())
						.commit();
			}
			dismiss();
		}
	}
}
