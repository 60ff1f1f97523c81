/*
 * Static helpers that wrap a string in a new StringBuilder or join strings. The six builder
 * methods behave identically, and so do the three prefix-plus-int methods.
 */
package com.soltevik.app.text;

/**
 * String helpers; the code calls this one class under several names.
 */
public class StringUtils {

	/**
	 * A null s throws NullPointerException from the StringBuilder constructor.
	 */
	public static StringBuilder builder(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder builderOf(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder newBuilder(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder startBuilder(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder toBuilder(String s) {
		return new StringBuilder(s);
	}

	public static StringBuilder prefix(String s) {
		return new StringBuilder(s);
	}

	public static String concat(String... parts) {
		return concat(16, parts);
	}

	/** @param capacity only a size hint for the buffer */
	public static String concat(int capacity, String... parts) {
		// The buffer starts at no fewer than 16 chars, and a null part is appended as the text
		// null.
		StringBuilder sb = new StringBuilder(Math.max(capacity, 16));
		for (String part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * For a String and an int argument this overload is chosen over the varargs one, so
	 * concat("row", 3) gives "row3".
	 */
	public static String concat(String prefix, int value) {
		return prefix + value;
	}

	public static String format(String prefix, int value) {
		return prefix + value;
	}

	public static String formatInt(String prefix, int value) {
		return prefix + value;
	}

	public static String surround(String pre, String mid, String post) {
		return pre + mid + post;
	}

}
