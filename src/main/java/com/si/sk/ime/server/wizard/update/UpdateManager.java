/*
 * Checks a remote XML feed for a newer application version, downloads the package it names through
 * FileDownloader, and offers it for install by notification or by a direct installer intent. One
 * lazily created instance holds the shared state: the status flag that keeps checks from
 * overlapping, the last downloaded file, the progress counters and the current listener.
 * performUpdateCheck decides whether to check and runs startUpdateCheck on a new thread. That
 * method parses the feed and calls startUpdate, after which FileDownloader drives the download
 * callbacks. initiateUpdateProcedure installs the downloaded file or falls back to a forced check.
 */
package com.si.sk.ime.server.wizard.update;

import AndroidBridge.langmanager.Network;
import AndroidBridge.net.FileDownloader;
import AndroidBridge.net.IFileDownloaderCallback;
import AndroidBridge.utils.DateTimeUtils;
import AndroidBridge.utils.NotificationUtils;
import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.wizard.AppPreferences;
import com.sk.ime.wearable.R;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateManager implements IFileDownloaderCallback {

    /**
     * Error codes passed to UpdateProgressListener.onUpdateCheckFailed.
     */
    public static final int CODE_UNKNOWN_ERROR = 1;
    public static final int CODE_NO_NETWORK = 2;
    public static final int CODE_INVALID_UPDATE_URL = 3;

    /**
     * Values of status; anything but STATUS_IDLE makes performUpdateCheck return without checking.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_IN_PROGRESS = 1;
    private static final int STATUS_UPDATE_IN_PROGRESS = 2;

    private static final String TAG = "language.installer";

    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from
     * creating separate instances.
     */
    private static UpdateManager instance;

    private SKApplication app;

    private int status = STATUS_IDLE;


    /**
     * Last percentage reported to the listener; onProgress reports only when the new value differs
     * from this one.
     */
    private int lastProgressUpdate;


    /**
     * Size announced by onDownloadReady, used as the divisor for percentages in onProgress.
     */
    private long totalSize;

    /**
     * Timestamp of the last reported progress; reports must be more than 1000 apart in the
     * downloader's timestamp units.
     */
    private long lastProgressUpdateTimestamp;

    /**
     * Set by onDownloadFinished; while this file exists, performUpdateCheck skips the network and
     * offers it instead.
     */
    private File downloadedUpdate;

    private UpdateProgressListener listener;

    private UpdateManager() {
        this.app = AppContextHolder.get();
    }

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void performUpdateCheck(UpdateProgressListener listener, boolean force) {

        // The listener is replaced even when the call then returns early, so callbacks from a
        // check already running go to this newest listener.
        this.listener = listener;
        if (status != STATUS_IDLE) {
            CLog.d(TAG, "Previous update still in progress");
            return;
        } else if (downloadedUpdate != null && downloadedUpdate.exists()) {
            if (force) {
                initiateUpdateProcedure();
                if (listener != null) {
                    listener.onUpdateCheckCompleted();
                }
            } else {
                Resources r = AppContextHolder.get().getResources();

                NotificationUtils.getInstance(app).createInfoNotification(r.getString(R.string.update_available), r.getString(R.string.update_available_title),
                        r.getString(R.string.update_available_description), downloadedUpdate.getAbsolutePath(),
                        "update", R.drawable.logo);
            }
            return;
        } else if (!Network.isNetworkAvailable()) {
            CLog.d(TAG, "Can't check for updates, no network available");
            if (listener != null) {
                listener.onUpdateCheckFailed(CODE_NO_NETWORK, "No network available");
            }
            return;
        } else if (System.currentTimeMillis() - AppPreferences.getLastUpdateCheckTimestamp() <= (1000 * 60 * 60 * 24 * 7) && !force) {
            CLog.d(TAG, "Last check was performed " + DateTimeUtils.formatLongDate(new Date(AppPreferences.getLastUpdateCheckTimestamp())) + ", skipping update.");
            if (listener != null) {
                listener.onUpdateCheckCompleted();
            }
            return;
        }
        // Set before the thread starts, so a second call made in between sees a check running.
        status = STATUS_IN_PROGRESS;
        new Thread(new Runnable() {
            @Override
            public void run() {
                startUpdateCheck();
            }
        }).start();
    }

    private void startUpdateCheck() {

        // the system property "sk.update.url" names another update server
        String url = System.getProperty("sk.update.url", "http://203.0.113.1:8080/sk_update_info/updates.xml");


        CLog.d(TAG, "Starting update check with url: " + url);

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // parse(String) treats the string as a URI and fetches it, so the network request
            // happens here on the worker thread.
            Document doc = db.parse(url);
            if (doc == null) {
                CLog.d(TAG, "Can't get update xml from : " + url);
                status = STATUS_IDLE;
                return;
            }
            doc.normalize();
            // The root must be the document's first child node; a leading comment or doctype would
            // make this name differ from "updates".
            Node rootNode = doc.getFirstChild();
            if (!"updates".equals(rootNode.getNodeName())) {
                CLog.e(TAG, "Can't parse update response xml. Unknown tag: " + rootNode.getNodeName());
                status = STATUS_IDLE;
                return;
            }
            Node updateNode = null;
            NodeList childNodes = rootNode.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                // Only the first update element is used, and this match ignores case, unlike the
                // root and child tag checks.
                if ("update".equalsIgnoreCase(childNodes.item(i).getNodeName())) {
                    updateNode = childNodes.item(i);
                    break;
                }
            }
            if (updateNode == null) {
                CLog.e(TAG, "Can't parse update response xml. can't find 'update' section ");
                status = STATUS_IDLE;
                return;
            }
            UpdateResponse response = new UpdateResponse();
            // Any value other than "true" in some letter case, including a missing attribute,
            // leaves forced false.
            String forced = ((Element) updateNode).getAttribute("forced");
            response.forced = "true".equalsIgnoreCase(forced);
            childNodes = updateNode.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                if ("version".equals(childNodes.item(i).getNodeName())) {
                    // Each child's value is its first text node. An empty element or a non-numeric
                    // version throws, and the catch ends the check.
                    response.lastVersion = Integer.parseInt(childNodes.item(i).getFirstChild().getNodeValue());
                } else if ("apk".equals(childNodes.item(i).getNodeName())) {
                    response.newVersionUrl = childNodes.item(i).getFirstChild().getNodeValue();
                } else if ("compaign".equals(childNodes.item(i).getNodeName())) {
                    response.campaign = childNodes.item(i).getFirstChild().getNodeValue();
                }

            }

            // Example: installed version 41 against feed version 42 starts the download. At 42 or
            // above only the timestamp is saved, so the next unforced check waits a week.
            if (app.getApplicationVersion() < response.lastVersion) {
                CLog.d(TAG, "New version found. Version: " + response.lastVersion);
                startUpdate(response.newVersionUrl, response.forced);
            } else {
                AppPreferences.saveLastUpdateCheckTimeStamp(System.currentTimeMillis());
            }
            // Completion is reported as soon as startUpdate returns, before the download has
            // finished.
            if (listener != null) {

                listener.onUpdateCheckCompleted();
            }
        } catch (Exception ex) {
            CLog.d("debug.exception", "66 Message = " + ex.getMessage());

            status = STATUS_IDLE;
            if (listener != null) {
                listener.onUpdateCheckFailed(CODE_UNKNOWN_ERROR, ex.toString());
            }
        }

        status = STATUS_IDLE;
    }

    public void startUpdate(String updateURL, boolean force) {
        // The finally block sets status back to idle when download() returns, so this value lasts
        // only for that call.
        status = STATUS_UPDATE_IN_PROGRESS;
        try {
            CLog.d(TAG, "Starting to download update");
            FileDownloader.download(new URL(updateURL), this);
        } catch (MalformedURLException e) {
            CLog.d("debug.exception", "67 Message = " + e.getMessage());

            if (listener != null) {
                listener.onUpdateCheckFailed(CODE_INVALID_UPDATE_URL, e.toString());
            }
        } catch (Exception e) {
            CLog.d(TAG, "startUpdate() Exception: " + e.getMessage());

            if (listener != null) {
                listener.onUpdateCheckFailed(CODE_UNKNOWN_ERROR, e.toString());
            }
        } finally {
            status = STATUS_IDLE;
        }
    }

    /**
     * Lets a caller clear the busy flag so that performUpdateCheck will run again.
     */
    public void setUpdateStateToCancelled() {
        status = STATUS_IDLE;
    }

    // callback Methods
    @Override
    public void onDownloadReady(long sizeinbytes, long timeStamp,
                                String filename) {
        CLog.d(TAG, "Update size: " + sizeinbytes + " name: "
                + filename);
        // Stored before any onProgress call divides by it.
        this.totalSize = sizeinbytes;
        // deleting the file if its already exists
        File f = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + filename);
        // A previous file at this path is removed; a failed delete is only logged and the download
        // goes on.
        if (f.exists()) {
            try {
                boolean deleted = f.delete();
                if (!deleted) {
                    throw new IOException();
                }
            } catch (Exception e) {
                CLog.d("debug.exception", "68 Message = " + e.getMessage());

                CLog.e(TAG, "Can't delete old file: " + e.getMessage());
            }

        }

    }

    @Override
    public void onProgress(long bytesProceeded, long timeStamp) {
        // Example: 2,500,000 of 10,000,000 bytes gives 25; multiplying before dividing keeps the
        // whole percentage instead of truncating to 0.
        int progress = (int) ((100 * bytesProceeded) / totalSize);
        if (progress != lastProgressUpdate
                && timeStamp - lastProgressUpdateTimestamp > 1000) {
            lastProgressUpdate = progress;
            lastProgressUpdateTimestamp = timeStamp;
            CLog.d(TAG, "Update download progress: " + progress);
            if (listener != null) {
                listener.onUpdateProgress(progress);
            }
        }
    }

    @Override
    public void onDownloadFinished(File f) {
        // Recording the file makes later checks offer it instead of downloading again, and saving
        // the timestamp restarts the one-week wait.
        status = STATUS_IDLE;
        downloadedUpdate = f;
        CLog.d(TAG, "onDownloadFinished()-> Update is ready:  " + f.getAbsolutePath());
        Resources r = AppContextHolder.get().getResources();

        NotificationUtils.getInstance(app).createInfoNotification(r.getString(R.string.update_available), r.getString(R.string.update_available_title),
                r.getString(R.string.update_available_description), f.getAbsolutePath(),
                "update", R.drawable.logo);
        AppPreferences.saveLastUpdateCheckTimeStamp(System.currentTimeMillis());
    }

    @Override
    public void onDownloadFailed(int errCode, String errMsg) {
        CLog.d(TAG, "onDownloadFailed()-> Code: " + errCode + " Message: " + errMsg);
        // Only status is reset; the listener is not told about the failure.
        status = STATUS_IDLE;
    }

    public void initiateUpdateProcedure() {
        if (downloadedUpdate != null && downloadedUpdate.exists()) {
            Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(downloadedUpdate),
                            "application/vnd.android.package-archive");

            // Needed because the activity is started from the application context, not from an
            // activity.
            promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(promptInstall);
        } else {
            CLog.d(TAG, "Update file doesn't exist. Re-downloading...");
            // Forced, so the one-week wait is skipped; the stored listener is passed on.
            performUpdateCheck(listener, true);
        }
    }
}
