/*
 * Receives a download's progress: total size and start time first, running byte counts, then the
 * finished file; FileDownloader passes null when cancelled.
 */
package AndroidBridge.net;

import java.io.File;

public interface IFileDownloaderCallback {
	void onDownloadReady(long sizeTotal, long startTime, String fileName);

	void onProgress(long downloadedSize, long currentTime);

	void onDownloadFinished(File file);
	void onDownloadFailed(int errorReason, String name);

}
