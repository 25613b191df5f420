/*
 * Keeps a single static SKApplication: initialize succeeds once and throws on a second call, and
 * get returns null before then.
 */
package AndroidBridge;

import com.si.sk.ime.server.SKApplication;

public class AppContextHolder {

    private static SKApplication application;

    public static void initialize(SKApplication app) {
        if (application != null) {
            throw new IllegalArgumentException("Application context already initialized");
        }
        application = app;
    }

    public static SKApplication get() {
        return application;
    }
}
