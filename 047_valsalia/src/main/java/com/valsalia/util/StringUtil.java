package com.valsalia.util;

/**
 * Text without its trailing pad chars, as AccessTable trims fixed-width text values, or without
 * a char at both ends, as SharedAccessDatabase trims the blanks around a word it quotes. Written from
 * those callers.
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

	/**
	 * text without the char at its start and end (SharedAccessDatabase.convertLiteral quotes a saved
	 * query's word without the spaces and tabs gathered around it); the char inside stays.
	 */
	public static String replaceChar(String text, char c) {
		int start = 0;
		while (start < text.length() && text.charAt(start) == c)
			start++;
		return trimTrailing(text.substring(start), c);
	}
}
