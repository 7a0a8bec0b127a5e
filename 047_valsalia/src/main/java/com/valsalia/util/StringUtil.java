package com.valsalia.util;

/**
 * Text without its trailing pad chars, as AccessTable trims fixed-width text values. Written from
 * that caller.
 */
public final class StringUtil {
	private StringUtil() {
	}

	/** text without its trailing pad chars; an all-pad text gives "". */
	public static String trimTrailing(String text, char pad) {
		int end = text.length();
		while (end > 0 && text.charAt(end - 1) == pad)
			end--;
		return text.substring(0, end);
	}
}
