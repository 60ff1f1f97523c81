package com.soltevik.util;

import com.soltevik.app.text.StringUtils;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class TextUtil {

	/**
	 * A cached input buffer for opening file resources. This object also serves
	 * as the mutex for synchronized operations.
	 * <b><i>You must synchronize on this buffer when reading into it !</i></b>
	 */
	private static char[] readBuffer = new char[1024 * 4];
	
	/**
	 * Loads a text resource and returns its contents as a String.
	 */
	public static String readResource(final String resourceName) {
		Reader br = null;
		String rc;
		try {
			// A null asset stream gives the HTML error page below.
			InputStream resource = HintType.openAsset(resourceName);
			if (resource != null) {
				InputStreamReader isr = new InputStreamReader(resource, "utf-8");
				br = new BufferedReader(isr, 1024 * 4);
				final StringBuilder sb = new StringBuilder();
				// The buffer is static, so reads into it are serialized.
				synchronized (readBuffer) {
					int read;
					read = br.read(readBuffer);
					// read returns -1 at end of stream, which ends the loop.
					while (read > 0) {
						sb.append(readBuffer, 0, read);
						read = br.read(readBuffer);
					}
				}
				rc = sb.toString();
			} else {
				// A missing resource and an IOException both give this page with the resource name
				// filled in.
				rc = "<html><body>Error while loading resource: {0}</body></html>".
						replace("{0}", resourceName);
			}
		} catch (IOException ex) {
			RecentLog.error(TextUtil.class.getSimpleName(), ex.getMessage(), ex);
			rc = "<html><body>Error while loading resource: {0}</body></html>".
					replace("{0}", resourceName);
		} finally {
			try {
				if (br != null) br.close();
			} catch (IOException ignore) {
			}
		}
		return rc;
	}
	
	/**
	 * Replaces {0}, {1}, ... in turn, e.g. format("{0} of {1}", 3, 9) gives "3 of 9"; a null
	 * argument throws NullPointerException. Later replacements also act on text inserted by
	 * earlier ones.
	 */
	public static String format(final String string, final Object... varargs) {
		String rc = string;
		for (int i = 0; i < varargs.length; i++) {
			rc = rc.replace("{" + i + "}", varargs[i].toString());
		}
		return rc;
	}
	
	/**
	 * Commas separate the items, except that the R.string.and text goes before the last one; an
	 * empty array gives "".
	 */
	public static String join(final Object[] items) {
		String and = HintType.getFormattedString(R.string.and);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(i < items.length - 1 ? ", " : StringUtils.surround(" ", and, " "));
			}
			sb.append(items[i].toString());
		}
		return sb.toString();
	}
	
	/**
	 * Same joining rule as join, for int values.
	 */
	public static String joinInts(final int[] items) {
		String and = HintType.getFormattedString(R.string.and);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(i < items.length - 1 ? ", " : StringUtils.surround(" ", and, " "));
			}
			sb.append(Integer.toString(items[i]));
		}
		return sb.toString();
	}
}
