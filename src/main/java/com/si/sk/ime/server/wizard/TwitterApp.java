package com.si.sk.ime.server.wizard;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.si.sk.ime.server.CLog;
import com.sk.ime.wearable.R;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter over twitter4j for the share screen: web sign-in (OAuth), posting a status and the text
 * to post. The access token is kept in memory only. Requests run on the calling thread, which
 * ShareActivity permits through its StrictMode policy.
 * The host is the system property "sk.twitter.host" (scheme, host and port, e.g.
 * "http://127.0.0.1:8080"): REST calls go below its "/1.1/" and the sign-in below its "/oauth/".
 */
public class TwitterApp {
	public static final String HOST_PROPERTY = "sk.twitter.host";
	private static final String DEFAULT_HOST = "https://api.twitter.com";
	/** The sign-in page redirects here; the dialog catches the redirect instead of loading it. */
	public static final String CALLBACK_URL = "sk-twitter://callback";

	private Context m_Context;
	private String m_Host;
	private Twitter m_Twitter;
	private RequestToken m_RequestToken;
	private AccessToken m_AccessToken;
	private TwDialogListener m_Listener;

	/**
	 * Told the outcome of authorize: the screen name on success, the error message otherwise.
	 */
	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}

	/**
	 * context must be an activity, since authorize shows a dialog on it.
	 */
	public TwitterApp(Context context, String consumerKey, String consumerSecret) {
		m_Context = context;
		m_Host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
		ConfigurationBuilder builder = new ConfigurationBuilder()
				.setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(consumerSecret)
				.setRestBaseURL(m_Host + "/1.1/")
				.setOAuthRequestTokenURL(m_Host + "/oauth/request_token")
				.setOAuthAccessTokenURL(m_Host + "/oauth/access_token");
		m_Twitter = new TwitterFactory(builder.build()).getInstance();
	}

	public void setListener(TwDialogListener listener) {
		m_Listener = listener;
	}

	public boolean hasAccessToken() {
		return m_AccessToken != null;
	}

	/**
	 * Forgets the token, so the next post needs a new sign-in.
	 */
	public void resetAccessToken() {
		m_AccessToken = null;
		m_Twitter.setOAuthAccessToken(null);
	}

	/**
	 * The share text. It may hold HTML; the caller passes it through Html.fromHtml.
	 */
	public String GetMessage() {
		return m_Context.getString(R.string.i_downloaded_si_revolution_alphabetic_keyboard_look_at_the_screen_space_im_saving_get_it_free_);
	}

	public void updateStatus(StatusUpdate status) throws TwitterException {
		m_Twitter.updateStatus(status);
	}

	/**
	 * Gets a request token and shows the sign-in page in a dialog. When the page redirects to
	 * CALLBACK_URL, the verifier is traded for the access token and the listener is told.
	 */
	public void authorize() {
		try {
			m_RequestToken = m_Twitter.getOAuthRequestToken(CALLBACK_URL);
		} catch (TwitterException e) {
			CLog.d("debug.tw", "request token Message = " + e.getMessage());
			m_Listener.onError(e.getMessage());
			return;
		}
		final Dialog dialog = new Dialog(m_Context);
		WebView webView = new WebView(m_Context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				dialog.dismiss();
				processToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
				return true;
			}
		});
		// Built here: RequestToken.getAuthorizationURL reads twitter4j's global configuration, not
		// this instance's.
		webView.loadUrl(m_Host + "/oauth/authorize?oauth_token=" + m_RequestToken.getToken());
		dialog.setContentView(webView);
		dialog.show();
	}

	// A denied sign-in comes back without a verifier and fails here.
	private void processToken(String verifier) {
		try {
			m_AccessToken = m_Twitter.getOAuthAccessToken(m_RequestToken, verifier);
		} catch (TwitterException e) {
			CLog.d("debug.tw", "access token Message = " + e.getMessage());
			m_Listener.onError(e.getMessage());
			return;
		}
		m_Listener.onComplete(m_AccessToken.getScreenName());
	}
}
