/*
 * Formats dates with two shared patterns, one with and one without the time, and splits or
 * compares strings.
 */
package com.dorlafen.global;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TextUtils {
	/**
	 * SimpleDateFormat keeps mutable state, so each format call locks the instance; code using
	 * these public fields directly must lock them too.
	 */
	public static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	public static String formatDateTime(Date date) {
		synchronized (DATETIME_FORMAT) {
			return DATETIME_FORMAT.format(date);
		}
	}

	public static String formatDate(Date date) {
		synchronized (DATE_FORMAT) {
			return DATE_FORMAT.format(date);
		}
	}

	/**
	 * Empty pieces are dropped, and null gives an empty list. Example: a,,b, gives [a, b]: the
	 * empty piece fails newIx > offset, and the trailing comma leaves offset equal to the length.
	 */
	public static ObjectList splitToList(String text, char separator) {
		ObjectList result = new ObjectList(10);
		if (text != null) {
			int offset = 0;
			int newIx;
			do {
				newIx = text.indexOf(separator, offset);
				if (newIx > offset) {
					result.add(text.substring(offset, newIx));
				} else if ((newIx < 0) && (offset < text.length())) {
					result.add(text.substring(offset));
				}
				offset = newIx + 1;
			}while (newIx >= 0);
		}

		return result;
	}

	public static String[] splitToArray(String text, char separator) {
		ObjectList list_result = splitToList(text, separator);
		String[] result = new String[list_result.size()];
		list_result.setElements(result);
		return result;
	}

	/**
	 * Two nulls count as equal; null against a non-null string does not.
	 */
	public static boolean equalsOptionalCase(String s1, String s2, boolean ignore_case) {
		if (ignore_case) {
			if (s1 != null) {
				return s1.equalsIgnoreCase(s2);
			}
			return s1 == s2;
		}

		if (s1 != null) {
			return s1.equals(s2);
		}
		return s1 == s2;
	}
}
