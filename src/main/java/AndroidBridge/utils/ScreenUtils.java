/*
 * Converts dp to whole pixels using the app's display metrics. The cast truncates, so 3 dp at
 * density 1.33 gives 3 pixels.
 */
package AndroidBridge.utils;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import android.util.TypedValue;

public class ScreenUtils {

    public static int dpiToPixels(float dpi) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, AppContextHolder.get()
            .getResources().getDisplayMetrics());
    }
}
