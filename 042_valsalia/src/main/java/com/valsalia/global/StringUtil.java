package com.valsalia.global;

/**
 * String helpers. Written from its callers (TableRegistry).
 */
public final class StringUtil {
	private StringUtil() {
	}

	/** Every occurrence of from in s replaced by to. */
	public static String replace(String s, String from, String to) {
		return s.replace(from, to);
	}
}
