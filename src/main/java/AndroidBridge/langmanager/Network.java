package AndroidBridge.langmanager;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.si.sk.ime.server.CLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static network helpers of the language installer: the connectivity check and a plain HTTP GET.
 */
public class Network {

	private static final String TAG = "language.installer";

	/**
	 * True when the system reports an active network that is connected.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) AppContextHolder.get()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * GETs the URL and returns the whole body, or null when the answer is not HTTP 200. Connection
	 * errors are thrown to the caller.
	 */
	public static byte[] getfromURL(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				CLog.d(TAG, "getfromURL() response code: " + code);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
