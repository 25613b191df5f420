package AndroidBridge.net;

import AndroidBridge.Environment;

import android.util.Log;

import com.si.sk.ime.server.CLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

/**
 * Thread safe file downloader
 */
public class FileDownloader {
	private static final String TAG = "language.installer";

	private static final boolean DEBUG = true;

	static final int BUFFER_SIZE = 32 * 1024;

	/**
	 * Static so that cancel() on another thread can close the stream a download is blocked
	 * reading.
	 */
	protected static InputStream raw = null;

	private static volatile boolean cancelled = false;
	
	/**
	 * Gets the file name from a response.
	 *
	 * @param urlC
	 * @return String, the file name.
	 * @throws IOException
	 */
	public static final String getFileName(URLConnection urlC)
			throws IOException {
		String fileName = null;
		// First, see if we can get the file name from the content-disposition
		// header field:

		String contentDisposition = urlC.getHeaderField("content-disposition");
		if (contentDisposition != null) {
			fileName = extractFileNameFromContentDisposition(contentDisposition);
		}
		if (fileName == null) {
			// If we can't get the filename in the content-disposition header,
			// get the filename from the URL
			StringTokenizer st = new StringTokenizer(urlC.getURL().getFile(),
					"/");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (!".".equals(token) && !"..".equals(token)) {
					fileName = token;
				}
			}
		}

		return fileName;
	}

	/**
	 * Returns the last path segment of the given name, or null if it does
	 * not denote a plain file name.
	 */
	private static String baseName(String name) {
		// Both separators count, so "..\\x/y.bin" yields "y.bin". Names that reduce to empty, "."
		// or ".." give null.
		int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(cut + 1).trim();
		if (base.length() == 0 || ".".equals(base) || "..".equals(base)) {
			return null;
		}
		return base;
	}

	/**
	 * Extract filename from given Content-Disposition string if exist, null
	 * otherwise
	 *
	 * @param contentDisposition
	 *            Content-Disposition: attachment; filename="fname.ext"
	 * @return fname.ext
	 */
	private static final String extractFileNameFromContentDisposition(
			String contentDisposition) {
		String[] attributes = contentDisposition.split(";");
		for (String attribute : attributes) {
			if (attribute.toLowerCase().contains("filename")) {
				// If the value is in double quotes, the name is taken between the first and last
				// quote; otherwise it is everything after '='.
				int open = attribute.indexOf('\"');
				int close = attribute.lastIndexOf('\"');
				if (open >= 0 && close > open) {
					return baseName(attribute.substring(open + 1, close));
				}
				int eq = attribute.indexOf('=');
				return eq >= 0 ? baseName(attribute.substring(eq + 1)) : null;
			}
		}
		return null;
	}

	/**
	 * Sets the flag before closing the stream, so the read that fails or returns afterwards sees
	 * cancelled.
	 */
	public static void cancel() {
		cancelled = true;
		if (raw!=null) {
			try {
				raw.close();
			} catch (Exception e) {
				CLog.d(TAG, "Can't force close InputStream. Exc: "+e.getMessage());
				CLog.d("debug.exception", "13 Message = "+e.getMessage());
			}
		}
	}
	/**
	 * Download file.
	 *
	 * @param uri
	 *            URL
	 * @param cb
	 *            Callback
	 * @throws Exception
	 *             In case of error.
	 */
	public static synchronized void download(
			final URL uri, 
			final IFileDownloaderCallback cb) 
					throws Exception {
		// Cleared at the start of each download, so a cancel() made between downloads has no
		// effect. synchronized allows one download at a time.
		cancelled = false;
		FileOutputStream fos = null;

		try {

			URLConnection ucon = uri.openConnection();
			String mimeType = ucon.getContentType();

			int fileLen = ucon.getContentLength();

			// A known length is required because the byte count is checked against it at the end.
			if (mimeType == null || fileLen == -1) {
				throw new IOException("Can't get file header.");
			}

			// A second connection is opened only to read the file name.
			String filename = getFileName(uri.openConnection());
			File fod = Environment.getInstance().getTempFile(filename,"downloads");

			Log.d("download", String.format(" Connection opened >destination %s",fod.toString()));
			if (fod.exists()) {
				boolean deleted = fod.delete();
				if (!deleted)
					throw new IOException("Can't delete old file");
			}

			fos = new FileOutputStream(fod);

			cb.onDownloadReady(fileLen, System.currentTimeMillis(),filename);

			raw = ucon.getInputStream();
			byte data[] = new byte[64000];

			int current = 0;
			int done = 0;
			int summ = 0;

			while (true) {

				current = raw.read(data, 0, data.length);
				if (current == -1) {
					break;
				} else if (cancelled) {
					cb.onDownloadFinished(null);
					fod.delete();
					return;
				}
				summ += current;
				Log.d("download", String.format("read %d", current));

				fos.write(data, 0, current);

				Log.d("download", String.format("write %d total %d", current, summ));
				done += current;

				cb.onProgress(done, System.currentTimeMillis());
			}

			// Any mismatch fails; for example, 990 bytes read against a Content-Length of 1000
			// throws.
			if (done != fileLen)
				throw new IOException("Only read " + done
						+ " bytes; Expected " + fileLen + " bytes");
			fos.flush();
			fos.close();
			Log.d("download", "finished!");
			if (cancelled) {
				cb.onDownloadFinished(null);
				fod.delete();
				return;
			}
			cb.onDownloadFinished(fod);

		} catch (Exception e) {
			CLog.d("debug.exception", "14 Message = "+e.getMessage());
			CLog.d(TAG, "download() Exception: "+e.getMessage());
			// Once cancelled, a failure, including the one caused by cancel() closing raw, is
			// reported as onDownloadFinished(null) instead of thrown.
			if (!cancelled) {
				throw e;
			}
			cb.onDownloadFinished(null);
			return;

		} finally {
			if (fos != null)
				fos.close();
			if (raw != null){
				raw.close();
				// Cleared so a later cancel() does not close a stream that is already closed.
				raw = null;
			}
		}
	}
}
