/*
 * Static logging helpers over android.util.Log, gated by one level. RELEASE follows
 * CoreFacade.DEBUG_PRINT.USE_LOG: in release the level is OFF, which blocks every gated call, and
 * one fixed tag replaces callers' tags. Otherwise the level is VERBOSE and callers' tags are kept.
 * The two-string d form logs only tags containing STATISTICS or .completion, and the instance
 * method Log, used through CoreFacade.ILog, writes at debug level with no gate.
 */
package com.si.sk.ime.server;

import CyleVel.com.CoreFacade;

import android.util.Log;

public class CLog implements CoreFacade.ILog {

    private static final boolean DEBUG_SINGLE_LOG_TAG = false;
    private static final int DEBUG_MINIMUM_LOG_LEVEL = Log.VERBOSE;
    private static final int DEBUG_LOG_LEVEL= CLog.VERBOSE;   // Verbose, Debug, Info, Warn, Error

    private static final boolean RELEASE_SINGLE_LOG_TAG = true;
    private static final int RELEASE_MINIMUM_LOG_LEVEL = Log.DEBUG;
    private static final int RELEASE_LOG_LEVEL = CLog.OFF;

    /**
     * One above Log.ASSERT (7), so 8, which no real priority reaches: isLoggable(ERROR) compares 6
     * >= 8 and fails.
     */
    public static final int OFF = Log.ASSERT + 1;
    public static final int ERROR = Log.ERROR;
    public static final int WARN = Log.WARN;
    public static final int INFO = Log.INFO;
    public static final int DEBUG = Log.DEBUG;
    public static final int VERBOSE = Log.VERBOSE;

    public static final boolean RELEASE = !CoreFacade.DEBUG_PRINT.USE_LOG;

    static final int LOG_LEVEL = RELEASE ? RELEASE_LOG_LEVEL : DEBUG_LOG_LEVEL;
    static final boolean SINGLE_LOG_TAG = RELEASE ? RELEASE_SINGLE_LOG_TAG : DEBUG_SINGLE_LOG_TAG;
    private static final boolean MULTI_LOG_TAG = !SINGLE_LOG_TAG;

    private static final String TAG = "com.si.sk.ime.server";

    /**
     * Declared after LOG_LEVEL because static fields initialise in textual order and
     * LoggingSettings reads LOG_LEVEL when it is built.
     */
    private static final LoggingSettings settings = new LoggingSettings();

    public static final void v(String tag, String msg) {
        if (settings.isLoggable(VERBOSE)) Log.v(MULTI_LOG_TAG ? tag : TAG, msg);
    }

    public static final void v(String tag, String msg, Throwable tr) {
        if (settings.isLoggable(VERBOSE)) Log.v(MULTI_LOG_TAG ? tag : TAG, msg, tr);
    }

    public static final void d(String ... parameters)
    {
        if( !RELEASE && settings.isLoggable(DEBUG) )
        {
            // Any count other than two strings is dropped silently.
            if( parameters != null && parameters.length == 2 )
            {
                d_(parameters[0], parameters[1]);
            }
        }
    }

    public static final void d_(String tag, String msg)
    {
        if( !RELEASE )
        {
            // For example, tag debug.exception is dropped, while app.completion is logged.
            if (tag.contains("STATISTICS") || tag.contains(".completion")) {
                try
                {
                    if(settings.isLoggable(DEBUG))
                    {
                        Log.d(MULTI_LOG_TAG ? tag : TAG, msg);
                    }
                }
                catch (Exception ex)
                {
                    Log.d("debug.exception", "364 Message = " +  ex.getMessage());
                }
            }
        }
    }

    public static final void d(String tag, String msg, Throwable tr) {
        if (settings.isLoggable(DEBUG)) Log.d(MULTI_LOG_TAG ? tag : TAG, msg, tr);
    }

    public static final void e(String tag, String msg) {
        // Only e drops a null message before it reaches Log.
        if (msg == null) return;

        if (settings.isLoggable(ERROR)) Log.e(MULTI_LOG_TAG ? tag : TAG, msg);
    }

    public static final void e(String tag, String msg, Throwable tr) {
        if (settings.isLoggable(ERROR)) Log.e(MULTI_LOG_TAG ? tag : TAG, msg, tr);
    }

    private static final class LoggingSettings {

        private volatile int level = com.si.sk.ime.server.CLog.LOG_LEVEL;

        public final boolean isLoggable(int level) {
            // The parameter shadows the field, so the call's level is compared against this.level.
            return level >= this.level;
        }

        public void setLevel(int level) {
            // Clamps into VERBOSE..OFF: 0 becomes 2 and 99 becomes 8.
            level = level < VERBOSE ? VERBOSE : level > OFF ? OFF : level;
            this.level = level;
        }
    }

    @Override
    public void Log(String sID, String sMessage)
    {
        Log.d(sID, sMessage );
    }
    
    String[] FILTER_TAGS = null;
    
    String[] FILTER_MESSAGES = null;
    }
