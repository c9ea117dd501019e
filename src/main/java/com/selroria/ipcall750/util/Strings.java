package com.selroria.ipcall750.util;

/**
 * Null-safe string helpers.
 */
public final class Strings {
	Strings() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean notEmpty(String s) {
		return !isEmpty(s);
	}

	/** Two nulls are equal. */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** 0 for null. */
	public static int length(String s) {
		return s == null ? 0 : s.length();
	}

	/** defaultValue for null or a non-number. */
	public static int parseInt(String s, int defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
