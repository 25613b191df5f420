/*
 * Shows a toast only when DEBUG is true and the message passes the filter list.
 */
package AndroidBridge;

import android.widget.Toast;

/**
 * Class for quick toasts debugging purposes
 */
public class DebugToast {

    public static Boolean DEBUG = false;
    static String[] FILTERS = null;

    /**
     * A null list lets every message through; otherwise a message passes when it contains any
     * filter, ignoring case. With filters {"Load"}, "dictionary loaded" passes. An empty array
     * lets nothing through.
     */
    private static boolean filterIn(String s) {
        boolean result = true;

        if(FILTERS != null) {
            for(String sF : FILTERS) {
                sF = sF.toLowerCase();
                if(s.toLowerCase().contains(sF)) {
                    return result;
                }
            }
            result = false;
        }

        return result;
    }

    public static void doLong(String s) {
        if(DEBUG && filterIn(s)) {
            Toast.makeText(AndroidBridge.utils.load_persist.pref.AppContextHolder.get(), s, Toast.LENGTH_LONG).show();
        }
    }

    public static void doShort(String s) {
        if(DEBUG && filterIn(s)) {
            Toast.makeText(AndroidBridge.utils.load_persist.pref.AppContextHolder.get(), s, Toast.LENGTH_SHORT).show();
        }
    }

    public static void setFilter(String[] strings) {
        FILTERS = strings;
    }

}
