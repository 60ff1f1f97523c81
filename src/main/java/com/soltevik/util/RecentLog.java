package com.soltevik.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A small logging utility that provides one extra functionality: the most
 * recent log output is always recorded. There is no API for doing anything
 * with this record; it is merely kept around in case we need to be able to
 * look at a trace.
 */
public class RecentLog {

	/**
	 * Holds the most recent formatted lines, oldest first.
	 */
	private static ConcurrentLinkedQueue<String> recentEntries = new ConcurrentLinkedQueue<>();
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss-SSS");

	private static synchronized void addEntry(final String tag, final String line) {
		// Keeps at most 50 entries by dropping the oldest before adding.
		if (recentEntries.size() == 50) {
			recentEntries.poll();
		}
		Calendar now = Calendar.getInstance();
		recentEntries.add(timestampFormat.format(now.getTime()) + "  " + tag + ": " + line);
	}
	
	public static void debug(final String tag, final String line) {
		// Tags are cut to 23 characters because Log.isLoggable rejects longer tags on older
		// Android versions.
		String t = tag.length() > 23 ? tag.substring(0, 23) : tag;
		addEntry(t, line);
		// The entry is recorded even when the platform log level suppresses output.
		if (Log.isLoggable(t, Log.DEBUG)) {
			Log.d(t, line);
		}
	}
	
	public static void error(final String tag, final String line, final Throwable ex) {
		String t = tag.length() > 23 ? tag.substring(0, 23) : tag;
		addEntry(t, line);
		if (Log.isLoggable(t, Log.ERROR)) {
			Log.e(t, line, ex);
		}
	}
}
