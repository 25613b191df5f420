/*
 * Queues language-pack installs and an authorization request as Runnables and drains them in order
 * on one low-priority background thread. The singleton's constructor registers for connectivity
 * broadcasts and queues the auth request, which fetches a token from the file storage host and
 * then the folder listing that later gives each installer its storage entry. Install requests add
 * a LanguageInstaller to the shared queue, index it by language code for cancel(), raise the
 * running count and start the worker if none is alive. Uninstalling deletes the language folder on
 * disk and drops its key from the shared language table, apart from the queue.
 */
package AndroidBridge.langmanager;

import AndroidBridge.langmanager.filestorage.FileStorageEntry;
import AndroidBridge.langmanager.filestorage.FolderParser;
import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.Imports;
import com.si.sk.ime.server.UrgentSharedData;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Serves as the worker thread's body; the single instance from getInstance() owns the token,
 * folder listing and current task, while the queue, task map and running count are static.
 */
public class LanguageInstallManager implements Runnable {

    private static final String TAG = "language.installer";
    /**
     * The file storage (scheme, host and port) that holds the language packs; the system property
     * "sk.files.host" names another one.
     */
    static final String FILES_HOST_PROPERTY = "sk.files.host";
    /**
     * Each %s is filled in order by String.format, with filesHost() first, then the two request
     * values.
     */
    private static final String AUTH_URL = "%s/rest/getAuthID.aspx?username=%s&password=%s";
    private static final String FOLDER_ID = "FOLDER_ID_PLACEHOLDER";
    /**
     * Used by initFolder with the fresh token and FOLDER_ID; the response body is handed to
     * FolderParser.
     */
    private static final String GET_FOLDER_URL = "%s/rest/folder.aspx?op=list&authid=%s&id=%s";

    /**
     * Set before the auth task is queued and cleared in requestAuthorization's finally, so
     * connectivityChanged doesn't queue a second auth request while one is pending.
     */
    private boolean authRequestInProgress = false;

    /**
     * FIFO of pending work, auth requests and installers alike; run_int peeks and removes under
     * LOCK, so the task being run is no longer in it.
     */
    private final static BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * Maps a language code to its queued installer so cancel() can find it; a second request for
     * the same code replaces the entry while both installers stay queued.
     */
    private final static Hashtable<String, Runnable> tasks = new Hashtable<String, Runnable>();
    /**
     * Guards the queue, the running count, singleton creation and the worker-thread check.
     */
    protected final static Object LOCK = new Object();

    private static LanguageInstallManager instance;

    /**
     * Null or dead means a new thread is needed; run_int sets it back to null under LOCK when it
     * leaves its loop.
     */
    private Thread workingThread;
    /**
     * Listing from the last successful initFolder; null until then, in which case getStorageEntry
     * returns null.
     */
    private ArrayList<FileStorageEntry> storageFiles;
    private String authToken;
    /**
     * The installer being executed by the worker; null between tasks and while an auth task runs.
     */
    private LanguageInstaller currentTask;
    private BroadcastReceiver connectivityStateReceiver;

    /**
     * Registers for connectivity changes on the app context and immediately queues the first auth
     * request, which also starts the worker thread.
     */
    private LanguageInstallManager() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityStateReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                connectivityChanged();
            }
        };
        AppContextHolder.get().registerReceiver(connectivityStateReceiver, intentFilter);
        addAuthorizationRequest();
    }

    /**
     * Incremented once per install request and decremented each time an installer finishes
     * running or is removed from the queue by cancel(), clamped at zero.
     */
    private static int sm_Running = 0;

    /**
     * Counts queued plus running installers only; auth tasks are never counted.
     */
    public int WorkQueueCount() {
        synchronized (LOCK) {
            CLog.d("tasks"," count?="+sm_Running);
            return sm_Running;
        }
    }

    /**
     * The flag is set before queuing so a broadcast arriving meanwhile sees the request as
     * pending; the add happens under LOCK, then the worker is started if needed.
     */
    private void addAuthorizationRequest() {
        authRequestInProgress = true;
        synchronized (LOCK) {
            sWorkQueue.add(new Runnable() {
                public void run() {
                    requestAuthorization();
                }
            });
        }
        updateWorkingThread();
    }

    /**
     * With network but no token and no pending auth, a new auth request is queued; with network
     * otherwise the worker is just restarted so installers stopped for lack of a token are checked
     * again. Without network nothing happens.
     */
    private void connectivityChanged() {
        boolean networkAvailable = Network.isNetworkAvailable();
        CLog.d(TAG, "Connectivity changed. Network connected: " + networkAvailable);
        if (networkAvailable && TextUtils.isEmpty(authToken) && !authRequestInProgress) {
            addAuthorizationRequest();
        } else if (networkAvailable) {
            updateWorkingThread();
        }
    }

    /**
     * Lazy singleton created under LOCK; the first call registers the receiver and queues
     * authorization.
     */
    public static LanguageInstallManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LanguageInstallManager();
            }
        }
        return instance;
    }

    /**
     * Needs an existing instance, since its receiver is read first; afterwards the next
     * getInstance() builds a new one and queues a fresh auth request.
     */
    public static void clearInstance() {
        AppContextHolder.get().unregisterReceiver(instance.connectivityStateReceiver);
        instance = null;
    }

    /**
     * Reads the property on each call, so a change applies to the next request.
     */
    static String filesHost() {
        return System.getProperty(FILES_HOST_PROPERTY, "https://files.example");
    }

    public Imports.ImportedLanguages getAvailableLanguages() {
        return UrgentSharedData.GRANTS.getImportedLanguages();
    }

    /**
     * Runs on the worker as the queued auth task. A null response or a body starting with ERROR
     * leaves authToken unchanged; otherwise the body becomes the token and the folder listing is
     * fetched right away. Exceptions are logged and swallowed, and the finally always clears
     * authRequestInProgress so a later connectivity change can retry.
     */
    private void requestAuthorization() {
        String username = "client@mail.example";
        String password = "PASSWORD_PLACEHOLDER";
        byte[] authTokenBytes = null;
        try {
            CLog.d(TAG, "send requestAuthorization");
            authTokenBytes = Network.getfromURL(String.format(AUTH_URL, filesHost(), username, password));
            if (authTokenBytes == null) {
                return;
            }
            CLog.d(TAG, "requestAuthorization response = " + authTokenBytes.toString());
            // Decoded with the platform default charset.
            String authTokenTemp = new String(authTokenBytes);

            if (authTokenTemp.startsWith("ERROR")) {
                return;
            }
            this.authToken = authTokenTemp;
            CLog.d(TAG, "Auth token received");
            initFolder(authTokenTemp);
        } catch (Exception e) {
            CLog.d("debug.exception", "8 Message = " + e.getMessage());
        } finally {
            authRequestInProgress = false;
        }
    }

    /**
     * Replaces storageFiles with the parsed entries; a null response or any exception keeps the
     * previous list.
     */
    private void initFolder(String authToken) {
        try {
            CLog.d(TAG, "sendind initFolder request");
            byte[] filesListBytes = Network.getfromURL(String.format(GET_FOLDER_URL, filesHost(), authToken, FOLDER_ID));
            if (filesListBytes == null) {
                CLog.d(TAG, "Can't get the list of files in folder");
                return;
            }
            CLog.d(TAG, "initFolder response = " + filesListBytes.toString());
            String filesList = new String(filesListBytes);
            FolderParser parser = new FolderParser(filesList);
            storageFiles = parser.getEntries();

            CLog.d(TAG, "List of the files received. Number of files: " +storageFiles.size());
        } catch (Exception e) {
            CLog.d("debug.exception", "9 Message = " + e.getMessage());
        }
    }

    /**
     * The installer is configured before it enters the queue, so the worker never takes an
     * unconfigured one. Queue add, map entry and count increment happen together under LOCK. E.g.
     * two requests while one installer runs raise the count from 1 to 3; it returns to 0 after all
     * three finish.
     */
    public void addlanguageInstallRequest(final InstallLanguageContainer newLanguage,
                                          LanguageInstaller.ILanguageInstallerListener installerListener, boolean forceInstallation) {
        CLog.d(TAG, "Install language. Code: " + newLanguage.getCode() + " forced: " + forceInstallation);
        LanguageInstaller installer = new LanguageInstaller();
        installer.installLanguage(newLanguage, installerListener, forceInstallation);
        synchronized (LOCK) {
            sWorkQueue.add(installer);
            tasks.put(newLanguage.getCode(), installer);
            CLog.d("tasks"," bfore start tasks:"+sm_Running);
            sm_Running++;
            CLog.d("tasks","start tasks:"+sm_Running);
        }
        updateWorkingThread();
    }

    /**
     * Returns the running installer's language first, then each queued installer's in queue order,
     * and points all of them at newListener so progress goes to the new caller; auth tasks are
     * skipped. The queue's iterator is weakly consistent, so tasks added or taken during the walk
     * may or may not appear.
     */
    public ArrayList<InstallLanguageContainer> getAndUpdateLanguagesInProgress(LanguageInstaller.ILanguageInstallerListener newListener) {
        ArrayList<InstallLanguageContainer> languages = new ArrayList<InstallLanguageContainer>();
        if (currentTask != null) {
            languages.add(currentTask.getLanguage());
            currentTask.setInstallerListener(newListener);
        }
        Iterator<Runnable> iterator = sWorkQueue.iterator();
        while (iterator.hasNext()) {
            Runnable task = iterator.next();
            if (task instanceof LanguageInstaller) {
                LanguageInstaller langInstaller = (LanguageInstaller) task;
                langInstaller.setInstallerListener(newListener);
                languages.add(langInstaller.getLanguage());
            }
        }
        return languages;
    }

    /**
     * A live worker needs no restart because its loop peeks the queue on every pass and sees new
     * entries itself.
     */
    private synchronized void updateWorkingThread() {
        synchronized (LOCK) {
            if ((workingThread == null) || (workingThread != null && !workingThread.isAlive())) {
                CLog.d(TAG, "Creating new working thread");
                workingThread = new Thread(this);
                workingThread.setPriority(Thread.MIN_PRIORITY);
                workingThread.start();
            }
        }

    }

    /**
     * The finally only logs the count under LOCK once run_int returns or throws.
     */
    public void run() {
        try {
            run_int();
        } finally {
            synchronized (LOCK) {
                CLog.d("tasks","end th tasks:"+sm_Running);
            }
        }
    }

    /**
     * Each pass picks a task under LOCK, runs it outside the lock, then loops. E.g. queue
     * [installer A, auth] with no token: the auth task runs first, and on the next pass A is
     * checked again with the new token.
     */
    protected void run_int() {
        CLog.d(TAG, "Working thread started");
        // The loop ends when the queue is empty, or when an install can't be downloaded with the
        // current token and no auth request is queued.
        while (true) {
            Runnable task = null;
            synchronized (LOCK) {
                task = sWorkQueue.peek();
                if (task == null) {
                    workingThread = null;
                    break;
                }
                // Stop the thread while no auth token is available; it is restarted on connectivity change.
                // An auth request queued behind the installer runs first.
                if (task instanceof LanguageInstaller
                        && !((LanguageInstaller) task).getLanguage().canBeDownloaded(authToken)) {
                    task = null;
                    // Scans from the head, so the first non-installer in queue order is chosen and
                    // installers ahead of it keep their places.
                    for (Runnable queued : sWorkQueue) {
                        if (!(queued instanceof LanguageInstaller)) {
                            task = queued;
                            break;
                        }
                    }
                    if (task == null) {
                        CLog.d(TAG, "No auth token found. Stopping working thread");
                        workingThread = null;
                        break;
                    }
                }
                // Removes the chosen object itself, which may be behind the head.
                sWorkQueue.remove(task);
                if (task instanceof LanguageInstaller) {
                    // currentTask is set only for installers, so during an auth task it stays null
                    // from the previous pass's reset.
                    currentTask = (LanguageInstaller) task;
                }
            }
            // The map entry is dropped so cancel() no longer finds this installer; it gets the
            // current token and the storage entry matching its language ID, null if the listing
            // lacks it or hasn't loaded.
            if (currentTask != null) {
                tasks.remove(currentTask.getLanguage().getCode());
                currentTask.setAuthToken(authToken);
                currentTask.getLanguage().setStorageEntry(getStorageEntry(currentTask.getLanguage().getID()));
                CLog.d(TAG, "Executing task: " + currentTask.toString());
            }
            if (task != null) {
                try {
                    // An exception from the task is logged and the loop goes on with the next one.
                    task.run();
                } catch (Exception e) {
                    CLog.d("debug.exception", "10 Message = " + e.getMessage());
                    CLog.d(TAG, "Exception during task execution: " + e.getMessage());
                }
            }
            // Decremented for every installer taken, whether run returned or threw.
            if (task instanceof LanguageInstaller) {
                synchronized (LOCK) {
                    sm_Running--;
                    if (sm_Running < 0) {
                        sm_Running = 0;
                    }
                }
            }
            // only the running installer is in progress
            currentTask = null;
        }
        CLog.d(TAG, "Working thread stopped");
    }

    /**
     * Linear search by ID; null when the listing is missing or has no match. Entry IDs must be
     * non-null since equals is called on them.
     */
    private FileStorageEntry getStorageEntry(String id) {
        if (storageFiles != null) {
            for (int i = 0; i < storageFiles.size(); i++) {
                if (storageFiles.get(i).getId().equals(id)) {
                    return storageFiles.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Only logs when the workflow state is WORKFLOW.READY; otherwise rescans content directories,
     * logging and swallowing any exception.
     */
    public static void discoverDedicatedDirectories() {
        if (UrgentSharedData.WORKFLOW.getWorkflowState().equals("WORKFLOW.READY")) {
            CLog.d("debug.init", "Language installer. DiscoverDedicated ->Exit.. ");
        } else try {
            AppContextHolder.get().DiscoverContentDirectories();
        } catch (Exception e) {
            CLog.d("debug.exception", "11 Message = " + e.getMessage());
        }
    }

    /**
     * Tries the folder named by getUsedNamed() under root plus content folder, then the folder
     * named by the full code. If neither exists the listener gets onLanguageUninstalled(null) and
     * nothing is deleted. Runs on the caller's thread, not the worker.
     */
    public void uninstallLanguage(InstallLanguageContainer languageToUninstall, LanguageInstaller.ILanguageInstallerListener listener) {
        File langFolder = new File(AppContextHolder.get().getRootDirectory()+
                AppContextHolder.get().getContentFolder() +
                languageToUninstall.getUsedNamed());
        CLog.d(TAG, "Going to delete language folder: " + langFolder.getAbsolutePath()+
                "langFolder.exists()= "+langFolder.exists());
        // a code without a dot has no used name, and the path is the content folder itself
        if (languageToUninstall.getUsedNamed().length() > 0 && langFolder.exists()) {
            deleteLanguage(languageToUninstall, listener, langFolder);
        } else {
            File langFolder1 = new File(AppContextHolder.get().getRootDirectory()+
                AppContextHolder.get().getContentFolder() +
                languageToUninstall.getCode());
            if (langFolder1.exists()){
                deleteLanguage(languageToUninstall, listener, langFolder1);
            }else{
                CLog.d(TAG, "in else langFolder.exists() ");
                listener.onLanguageUninstalled(null);
            }
        }
    }

    /**
     * Deletes files, rescans directories, notifies the listener, then removes the key before the
     * first dot from the shared language table. E.g. code en.US gives key en; a code without a dot
     * is used whole.
     */
    private void deleteLanguage(InstallLanguageContainer languageToUninstall, LanguageInstaller.ILanguageInstallerListener listener, File langFolder) {
        String[] arrSplit = languageToUninstall.getCode().split("\\.");
        String langkey = arrSplit[0];
        CLog.d(TAG, "Starting to uninstall language: " + languageToUninstall.getCode());
        deleteRecursive(langFolder);
        discoverDedicatedDirectories();
        listener.onLanguageUninstalled(languageToUninstall);
        UrgentSharedData.INTERNATIONALIZATION.sm_Languages.remove(langkey);
        CLog.d(TAG, "Finished to uninstall: lang.getCode()= "+languageToUninstall.getCode()+" langkey = "+ langkey);
    }

    /**
     * Depth-first so children go before their directory, since File.delete fails on a non-empty
     * directory; delete results are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Only a language in state 3 is taken from the queue: its map entry and installer are removed,
     * and the count drops if the installer was still queued. A task the worker already took, or a
     * code with no mapped installer, makes remove return false, leaving the count to run_int. The
     * state then becomes 1 and the listener hears onCancelFinished.
     */
    public void cancel(InstallLanguageContainer language, LanguageInstaller.ILanguageInstallerListener listener) {
        CLog.d(TAG, "Cancelling installation: " + language.getCode());
        synchronized (LOCK) {
            if (language.getState() == 3) {
                Runnable task = tasks.remove(language.getCode());
                boolean success = sWorkQueue.remove(task);
                if (success && sm_Running > 0) {
                    sm_Running--;
                }
                CLog.d(TAG, "Task was removed from queue: " + language.getCode() + " value: " + success);
                language.setState(1);
                listener.onCancelFinished(language);
            }
        }
        // Compared by reference, so only the same container instance stops the running installer.
        if (currentTask != null && currentTask.getLanguage() == language) {
            currentTask.cancel();
        }
    }
}
