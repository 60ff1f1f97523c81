/*
 * Logging wrapper shared through getInstance. Every method writes under one fixed tag, whatever
 * tag the constructor receives. Info, warn and error always log, while debug output depends on
 * Log.isLoggable for that tag.
 */
package com.app.common.crash;

import android.util.Log;

public class CrashLogger {
    static final CrashLogger INSTANCE = new CrashLogger("FirebaseCrashlytics");
    public CrashLogger(String tag) { }
    /**
     * Log.INFO is 4, so INFO, WARN and ERROR always pass. DEBUG (3) is logged only when isLoggable
     * allows it.
     */
    private boolean shouldLog(int level) { return Log.INFO <= level || Log.isLoggable("FirebaseCrashlytics", level); }
    public static CrashLogger getInstance() { return INSTANCE; }
    public void debug(String message) { if (shouldLog(Log.DEBUG)) Log.d("FirebaseCrashlytics", message, null); }
    public void debugWithCause(String message, Throwable throwable) { if (shouldLog(Log.DEBUG)) Log.d("FirebaseCrashlytics", message, throwable); }
    public void error(String message) { if (shouldLog(Log.ERROR)) Log.e("FirebaseCrashlytics", message, null); }
    public void errorWithCause(String message, Throwable throwable) { if (shouldLog(Log.ERROR)) Log.e("FirebaseCrashlytics", message, throwable); }
    public void info(String message) { if (shouldLog(Log.INFO)) Log.i("FirebaseCrashlytics", message, null); }
    public void warn(String message) { if (shouldLog(Log.WARN)) Log.w("FirebaseCrashlytics", message, null); }
}
