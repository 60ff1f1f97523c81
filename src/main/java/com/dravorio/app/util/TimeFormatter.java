/*
 * Formats a duration for display, clamping negative input to zero; for example, 3,725,000 ms is
 * 3725 s, which gives 1:02:05.
 */
package com.dravorio.app.util;

import java.util.Locale;

/**
 * Formats a playing time in milliseconds as h:mm:ss, or mm:ss below one hour.
 */
public class TimeFormatter {

    public static String format(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long h = seconds / 3600, m = (seconds / 60) % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
