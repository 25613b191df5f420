/*
 * Stores one process-wide application object: initialize succeeds once, a second call throws
 * IllegalArgumentException, and get returns null until initialized.
 */
package AndroidBridge.utils.load_persist.pref;

import com.si.sk.ime.server.SKApplication;

public class AppContextHolder {
    private static SKApplication application;

    public static void initialize(SKApplication app) {
        if (application != null) {
            throw new IllegalArgumentException("Application context already " +
                "initialized");
        }
        application = app;
    }

    public static SKApplication get() {
        return application;
    }
}
