/*
 * Provides date formatting with two shared fixed patterns and character-based string splitting.
 * splitFrom does the scanning into a list, and the array variants copy its result into a sized
 * String array.
 */
package com.dorlafen.global;

import java.util.Date;

public class TextUtil {

	public static final DateFormatter dateTimeFormat = new DateFormatter("yyyy-MM-dd HH:mm:ss");
	public static final DateFormatter dateFormat = new DateFormatter("yyyy-MM-dd");

	public static String formatDateTime(Date date) {
		return dateTimeFormat.format(date);
	}

	public static String formatDate(Date date) {
		return dateFormat.format(date);
	}

	public static ObjectArrayList split(String s, char c) {
		return splitFrom(s, 0, c);
	}

	// Empty tokens between adjacent separators are skipped.
	public static ObjectArrayList splitFrom(String s, int start,
			char c) {
		ObjectArrayList strs = new ObjectArrayList(10);
		int pos;

		// A null input yields an empty list rather than failing.
		if (s != null)
			do {
				pos = s.indexOf(c, start);
				// For "a,,b" split on ',', pos=1 adds "a", pos=2 equals start so nothing is added,
				// then pos=-1 adds the tail "b".
				if (pos > start)
					strs.add(s.substring(start, pos));
				else if (pos < 0 && start < s.length())
					strs.add(s.substring(start));
				start = pos + 1;
			} while (pos >= 0);
		return strs;
	}

	public static String[] splitToArray(String s, char c) {
		return splitToArrayFrom(s, 0, c);
	}

	public static String[] splitToArrayFrom(String s,
			int start, char c) {
		ObjectArrayList vector = splitFrom(s, start, c);
		String[] strs = new String[vector.size()];

		vector.fillArray(strs);
		return strs;
	}

	/**
	 * Both null compare equal; exactly one null compares unequal, in either case mode.
	 */
	public static boolean equalsCaseOption(String first,
			String second, boolean ignoreCase) {
		if (ignoreCase) {
			return first != null ? first.equalsIgnoreCase(second)
					: first == second;
		}
		return first != null ? first.equals(second) : first == second;
	}
}
