package com.soltevik.util;

public class FeatureFlags {

	/**
	 * One process-wide flag, true until setEnabled changes it.
	 */
	private static boolean enabled = true;
	
	/**
	 * Returns whether the flag is set.
	 */
	public static boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Sets the flag.
	 */
	public static void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}
}
