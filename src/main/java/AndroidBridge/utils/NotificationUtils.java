package AndroidBridge.utils;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.si.sk.ime.server.AdaptingController;
import com.si.sk.ime.server.wizard.update.DummyActivity;
import com.sk.ime.wearable.R;

/**
 * <code>NotificationUtils</code> provide a set of methods to create, show, update, and hide system notifications
 */
public class NotificationUtils {

    /**
     * Informative notification ID
     */
    public static final int INFO_NOTIFICATION_ID = 1000;

    private static final String TAG = NotificationUtils.class.getSimpleName();

    private static Context context;

    private static NotificationUtils instance;

    private SparseArray<Notification> notifications;

    private NotificationManager manager;

    private int lastId = 0;

    /**
     * Get unique instance of NotificationUtils
     * 
     * @param context
     *        The current context
     * @return the shared NotificationUtils instance
     */
    public static NotificationUtils getInstance(Context context) {
        // This is not synchronized. Later calls only replace the stored context, and the
        // NotificationManager stays the one taken from the first context.
        if (instance == null) {
            instance = new NotificationUtils(context);
        } else {
            NotificationUtils.context = context;
        }
        return instance;
    }

    /**
     * Create an informative notification
     * 
     * @param ticker
     *        Text to show in status bar when notification appears
     * @param message
     *        Unused
     * @param title
     *        Unused
     * @param uri
     *        Unused
     * @param action
     *        Action which will be set to intent on notification click
     * @param smallIcon
     *        Unused
     * @return the informative notification identifier
     */
    public int createInfoNotification(String ticker, String message, String title, String uri, String action, int smallIcon) {
        // Only ticker and action are read here. Every call reuses INFO_NOTIFICATION_ID, so a new
        // info notification replaces the previous one.
        Intent intent = new Intent(AppContextHolder.get(),DummyActivity.class);
        intent.setAction(action);
        PendingIntent pIntent = PendingIntent.getActivity(AppContextHolder.get(), 0, intent, 0);
        Notification notification = new Notification(R.drawable.logo, ticker, System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = pIntent;
        manager.notify(INFO_NOTIFICATION_ID, notification);
        notifications.put(INFO_NOTIFICATION_ID, notification);
        return INFO_NOTIFICATION_ID;
    }

    
    

    /**
     * Builds the notification from the context last given to getInstance; icon is not read.
     */
    public int createProgressNotification(String ticker, String message, int icon) {
        NotificationManager mManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.logo, ticker, System.currentTimeMillis());

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.progress_notification);
        // Progress is measured out of 100 and starts at 0.
        contentView.setProgressBar(R.id.progressBar, 100, 0, false);
        contentView.setTextViewText(R.id.text, message);
        notification.contentView = contentView;

        Intent notificationIntent = new Intent(context, AdaptingController.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.contentIntent = contentIntent;

        // Ids count up from 0, one per progress notification.
        int notificationId = lastId++;
        mManager.notify(notificationId, notification);
        notifications.put(notificationId, notification);
        return notificationId;
    }

    /**
     * progress is on the same 0–100 scale. Unknown ids, or notifications without a content view,
     * are ignored. Notifying again with the same id updates the shown notification in place.
     */
    public void updateProgress(int notificationId, int progress) {
        Notification notification = notifications.get(notificationId);
        if (notification != null && notification.contentView != null) {
            notification.contentView.setProgressBar(R.id.progressBar, 100, progress, false);
            manager.notify(notificationId, notification);
        }
    }

    /**
     * Hide notification by identifier
     * 
     * @param notificationID
     *        Required notification identifier
     */
    public void clearNotification(int notificationID) {
        // Cancels by id even when the id is not tracked. Removing an unknown id from the map does
        // nothing.
        manager.cancel(notificationID);
        notifications.remove(notificationID);
    }

    private NotificationUtils(Context context) {
        NotificationUtils.context = context;
        manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = new SparseArray<Notification>();
    }
}
