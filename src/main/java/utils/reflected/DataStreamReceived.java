package utils.reflected;

import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A data stream that came from another device on the path target?key=value&...; made, it is
 * handed to the HandlesRemoteStream method of that target.
 */
public class DataStreamReceived {
	String m_strTarget;
	Map<String, String> m_mapParams = new HashMap<>();
	InputStream m_stream;

	public DataStreamReceived(String strPath, InputStream is) throws Exception {
		m_stream = is;
		int iQuery = strPath.indexOf('?');
		m_strTarget = iQuery < 0 ? strPath : strPath.substring(0, iQuery);
		if (m_strTarget.startsWith("/")) {
			m_strTarget = m_strTarget.substring(1);
		}
		if (iQuery >= 0) {
			for (String pair : strPath.substring(iQuery + 1).split("&")) {
				int iEq = pair.indexOf('=');
				if (iEq > 0) {
					m_mapParams.put(URLDecoder.decode(pair.substring(0, iEq), "UTF-8"), URLDecoder.decode(pair.substring(iEq + 1), "UTF-8"));
				}
			}
		}
		HandleObjectRequest.onStream(this);
	}

	public static String buildURLPath(String strTarget, Map<String, String> mapParams) {
		StringBuilder sb = new StringBuilder("/").append(strTarget);
		char sep = '?';
		try {
			for (Map.Entry<String, String> entry : mapParams.entrySet()) {
				sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				sep = '&';
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
		return sb.toString();
	}
}
