package com.app.common.crash;

import android.util.Log;

public class CrashLogger {
    /**
     * Shared instance used by getInstance; all output goes under one fixed log tag.
     */
    static final CrashLogger INSTANCE = new CrashLogger("FirebaseCrashlytics");
    public CrashLogger(String s) { }
    /**
     * INFO (4) and higher always pass; DEBUG only passes when Log.isLoggable allows it for this
     * tag.
     */
    private boolean shouldLog(int n) { return 4 <= n || Log.isLoggable("FirebaseCrashlytics", n); }
    public static CrashLogger getInstance() { return INSTANCE; }
    public void debug(String s) { if (shouldLog(3)) Log.d("FirebaseCrashlytics", s, null); }
    public void debugWithCause(String s, Throwable throwable) { if (shouldLog(3)) Log.d("FirebaseCrashlytics", s, throwable); }
    public void error(String s) { if (shouldLog(6)) Log.e("FirebaseCrashlytics", s, null); }
    public void errorWithCause(String s, Throwable throwable) { if (shouldLog(6)) Log.e("FirebaseCrashlytics", s, throwable); }
    public void info(String s) { if (shouldLog(4)) Log.i("FirebaseCrashlytics", s, null); }
    public void warn(String s) { if (shouldLog(5)) Log.w("FirebaseCrashlytics", s, null); }
}
