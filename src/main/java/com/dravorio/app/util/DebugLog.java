/*
 * Wraps android.util.Log at the debug, info, warning and error levels, passing each message
 * through String.valueOf so that a null message is logged as the text null.
 */
package com.dravorio.app.util;

import android.util.Log;

/**
 * Static logging helpers on top of android.util.Log.
 */
public class DebugLog {

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logNotice(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
