package AndroidBridge.langmanager;

import AndroidBridge.langmanager.filestorage.FileStorageEntry;
import AndroidBridge.net.FileDownloader;
import AndroidBridge.net.IFileDownloaderCallback;
import AndroidBridge.utils.ZipUtil;
import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import android.text.TextUtils;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.UrgentSharedData;

import java.io.File;
import java.net.URL;

/**
 * One queued install of a language pack, run on the LanguageInstallManager worker thread: download
 * over HTTP, MD5 check, unzip into the content folder, then rescan of the content directories.
 * Every step is reported to the listener.
 */
public class LanguageInstaller implements Runnable, IFileDownloaderCallback {

	private static final String TAG = "language.installer";
	/**
	 * File storage download of a pack that is not given by a direct "http" link; same storage as
	 * the AUTH_URL and GET_FOLDER_URL of LanguageInstallManager.
	 */
	private static final String DOWNLOAD_URL = "%s/rest/download.aspx?authid=%s&id=%s";

	/**
	 * Install events. They arrive on the worker thread, except onLanguageUninstalled, which comes
	 * on the thread that called LanguageInstallManager.uninstallLanguage, and onCancelFinished,
	 * which the manager sends on the caller's thread for a queued language.
	 */
	public interface ILanguageInstallerListener {
		void onDownloadStarted(InstallLanguageContainer language);

		void onDownloadProgress(InstallLanguageContainer language, int percents);

		void onStartUnzip(InstallLanguageContainer language);

		void onLanguageInstalled(InstallLanguageContainer language);

		void onLanguageInstallFinished(InstallLanguageContainer language, String message);

		void onLanguageInstallFailed(InstallLanguageContainer language, String message);

		/**
		 * A previous install of the same code started and never ended (the app died in it), so
		 * this one is not run again unless forced.
		 */
		void onLanguageInstallDedLoop(InstallLanguageContainer language, String message);

		void onCancelFinished(InstallLanguageContainer language);

		/**
		 * Null when no folder of the language was found.
		 */
		void onLanguageUninstalled(InstallLanguageContainer language);
	}

	private InstallLanguageContainer m_Language;
	private volatile ILanguageInstallerListener m_Listener;
	private boolean m_bForce;
	private String m_sAuthToken;

	private volatile boolean m_bCancelled = false;
	private volatile boolean m_bDownloading = false;
	private long m_lTotalSize;
	private int m_iLastProgress;
	private File m_DownloadedFile;
	private String m_sDownloadError;

	/**
	 * Only records the request; the work is done by run().
	 */
	public void installLanguage(InstallLanguageContainer language, ILanguageInstallerListener listener,
			boolean forceInstallation) {
		m_Language = language;
		m_Listener = listener;
		m_bForce = forceInstallation;
	}

	public InstallLanguageContainer getLanguage() {
		return m_Language;
	}

	public void setInstallerListener(ILanguageInstallerListener listener) {
		m_Listener = listener;
	}

	public void setAuthToken(String authToken) {
		m_sAuthToken = authToken;
	}

	/**
	 * Stops the download in progress; a cancel before the download starts skips it.
	 */
	public void cancel() {
		m_bCancelled = true;
		if (m_bDownloading) {
			FileDownloader.cancel();
		}
	}

	public void run() {
		String code = m_Language.getCode();
		// The record still says "requested" only when an earlier install of this code never
		// reached its end. It is cleared, so the next request installs again.
		if (!m_bForce && UrgentSharedData.INTERNATIONALIZATION.ILanguageLoadRecordInfo.STATE_REQUETSED_INSTALL
				.equals(UrgentSharedData.INTERNATIONALIZATION.getLanguageLoadingInfo(code))) {
			CLog.d(TAG, "Previous install did not end: " + code);
			UrgentSharedData.INTERNATIONALIZATION.ResetLanguageInstallInfo(code);
			m_Listener.onLanguageInstallDedLoop(m_Language, "Previous install of " + code + " did not end");
			return;
		}
		String url = getDownloadUrl();
		if (url == null) {
			failed("No download link for " + code);
			return;
		}
		if (m_bCancelled) {
			cancelled();
			return;
		}
		UrgentSharedData.INTERNATIONALIZATION.RegisterLanguageAsBeingInstalled(code);

		CLog.d(TAG, "Downloading " + code + " from " + url);
		try {
			m_bDownloading = true;
			FileDownloader.download(new URL(url), this);
		} catch (Exception e) {
			CLog.d("debug.exception", "LanguageInstaller Message = " + e.getMessage());
			failed("Download failed: " + e.getMessage());
			return;
		} finally {
			m_bDownloading = false;
		}
		if (m_sDownloadError != null) {
			failed(m_sDownloadError);
			return;
		}
		// FileDownloader hands over null when the download was cancelled.
		if (m_bCancelled || m_DownloadedFile == null) {
			cancelled();
			return;
		}

		// Only file storage entries carry a hash; a direct link is not checked.
		FileStorageEntry entry = m_Language.getStorageEntry();
		if (entry != null && !TextUtils.isEmpty(entry.getHashMD5())
				&& !ZipUtil.checkHash(m_DownloadedFile, entry.getHashMD5())) {
			m_DownloadedFile.delete();
			failed("MD5 check failed for " + code);
			return;
		}

		m_Listener.onStartUnzip(m_Language);
		boolean unzipped = unpack(m_DownloadedFile);
		m_DownloadedFile.delete();
		if (!unzipped) {
			failed("Can't unzip " + code);
			return;
		}

		UrgentSharedData.INTERNATIONALIZATION.RegisterLanguageAsInstalled(code);
		LanguageInstallManager.discoverDedicatedDirectories();
		CLog.d(TAG, "Language installed: " + code);
		m_Listener.onLanguageInstalled(m_Language);
		m_Listener.onLanguageInstallFinished(m_Language, code);
	}

	/**
	 * Unzips a language pack into the content folder; false when it can't.
	 */
	public static boolean unpack(File pack) {
		String contentFolder = AppContextHolder.get().getRootDirectory() + AppContextHolder.get().getContentFolder();
		try {
			return ZipUtil.unZip(pack.getAbsolutePath(), contentFolder);
		} catch (Exception e) {
			CLog.d("debug.exception", "LanguageInstaller unzip Message = " + e.getMessage());
			return false;
		}
	}

	/**
	 * The id itself when it is an "http" link, otherwise the file storage entry with the auth token;
	 * null when there is no entry.
	 */
	private String getDownloadUrl() {
		String id = m_Language.getID();
		if (id.startsWith("http")) {
			return id;
		}
		FileStorageEntry entry = m_Language.getStorageEntry();
		if (entry == null) {
			return null;
		}
		return String.format(DOWNLOAD_URL, LanguageInstallManager.filesHost(), m_sAuthToken, entry.getId());
	}

	private void failed(String message) {
		CLog.d(TAG, "Install failed: " + message);
		UrgentSharedData.INTERNATIONALIZATION.ResetLanguageInstallInfo(m_Language.getCode());
		m_Listener.onLanguageInstallFailed(m_Language, message);
	}

	private void cancelled() {
		CLog.d(TAG, "Install cancelled: " + m_Language.getCode());
		UrgentSharedData.INTERNATIONALIZATION.ResetLanguageInstallInfo(m_Language.getCode());
		// A cancel that found the language still queued (state 3) was already reported by the
		// manager, which set the state to available.
		if (m_Language.getState() != InstallLanguageContainer.STATE_AVAILABLE) {
			m_Listener.onCancelFinished(m_Language);
		}
	}

	// FileDownloader callbacks, on the worker thread

	@Override
	public void onDownloadReady(long sizeTotal, long startTime, String fileName) {
		CLog.d(TAG, "Download ready: " + fileName + " size: " + sizeTotal);
		m_lTotalSize = sizeTotal;
		m_iLastProgress = -1;
		m_Listener.onDownloadStarted(m_Language);
	}

	/**
	 * Reports only when the whole percentage changes.
	 */
	@Override
	public void onProgress(long downloadedSize, long currentTime) {
		if (m_lTotalSize <= 0) {
			return;
		}
		int percents = (int) ((100 * downloadedSize) / m_lTotalSize);
		if (percents != m_iLastProgress) {
			m_iLastProgress = percents;
			m_Listener.onDownloadProgress(m_Language, percents);
		}
	}

	@Override
	public void onDownloadFinished(File file) {
		m_DownloadedFile = file;
	}

	@Override
	public void onDownloadFailed(int errorReason, String name) {
		m_sDownloadError = "Download failed (" + errorReason + "): " + name;
	}
}
