/*
 * Supplies millisecond constants for common time spans, and formats or parses dates through a set
 * of SimpleDateFormat objects. Each thread gets its own set, built on first use and cached behind
 * a soft reference, so each thread reuses its own formatters.
 */
package AndroidBridge.utils;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <code>DateTimeUtils</code> provides some common methods and constants which deal with date and time objects.
 */
public class DateTimeUtils {

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
     */
    public static final long MILLS_ONE_DAY = 86400000L;

    /**
     * Seven days: 7 × 86,400,000 = 604,800,000 ms.
     */
    public static final long MILLS_ONE_WEEK = 604800000L;

    public static final long MILLS_IN_SECOND = 1000L;

    public static final long MILLS_IN_MINUTE = MILLS_IN_SECOND * 60;

    public static final long MILLS_IN_HOUR = MILLS_IN_MINUTE * 60;

    /**
     * SimpleDateFormat keeps mutable parsing state and cannot be shared between threads, so each
     * thread holds its own pack. The soft reference lets the garbage collector reclaim an idle
     * pack when memory runs low.
     */
    private static final ThreadLocal<SoftReference<CommonSimpleDateFormatPack>> formatPackHolder =
        new ThreadLocal<SoftReference<CommonSimpleDateFormatPack>>();

    private static final CommonSimpleDateFormatPack getFormatPack() {
        SoftReference<CommonSimpleDateFormatPack> formatPackRef = formatPackHolder.get();
        CommonSimpleDateFormatPack formatPack = null;
        if (formatPackRef != null) {
            formatPack = formatPackRef.get();
        }

        // Covers both the first call on a thread and a pack that the collector has already
        // cleared. The new pack is stored so that later calls on this thread reuse it.
        if (formatPack == null) {
            formatPack = new CommonSimpleDateFormatPack();
            formatPackHolder.set(new SoftReference<CommonSimpleDateFormatPack>(formatPack));
        }

        return formatPack;
    }

    private static final class CommonSimpleDateFormatPack {

        public final SimpleDateFormat dateShortFormat = getNeutralSimpleDateFormat("MMM d, yyyy");

        public final SimpleDateFormat loggingDateFormat = getNeutralSimpleDateFormat("'['yyyy-MM-dd' 'HH:mm:ss.SSS']'");

        public final SimpleDateFormat longDateFormat = getNeutralSimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");

        public final SimpleDateFormat fileStorageFormat = getNeutralSimpleDateFormat("MM/dd/yyyy' 'hh:mm:ss aa");
    }

    public static Date parseLogDateFormat(String date) throws ParseException {
        // Parses with the file-storage pattern: two-digit month and day, a four-digit year,
        // 12-hour time and an AM/PM marker. Text that does not match throws ParseException.
        return getFormatPack().fileStorageFormat.parse(date);
    }

    public static SimpleDateFormat getNeutralSimpleDateFormat(String pattern) {
        // Uses the default locale, so month names and AM/PM markers follow the device setting.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format;
    }

    public static String formatLongDate(Date date) {
        // A null date gives the four-character string "null" instead of throwing.
        return date == null ? String.valueOf((Object) null) : getFormatPack().longDateFormat.format(date);
    }
}
