package com.valsalia.global;

import java.sql.SQLException;

/**
 * Comparisons and conversions of the driver's values.
 */
public final class ValueUtil {

	private ValueUtil() {
	}

	/** Whether two map keys are equal; string keys may be compared without regard to case. */
	public static boolean keysEqual(Object a, Object b, boolean ignoreCase) {
		if (a == b)
			return true;
		if (a == null || b == null)
			return false;
		if (ignoreCase && a instanceof String && b instanceof String)
			return ((String) a).equalsIgnoreCase((String) b);
		return a.equals(b);
	}

	/**
	 * The int that text spells, blanks around it ignored; the charset the text came in is
	 * not needed once it is a String.
	 */
	public static int parseInt(String text, String charset) throws SQLException {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw ErrorFactory.create("Invalid int value: " + text, 0x22000);
		}
	}

	/** The text of value in the named character set. */
	public static byte[] toBytes(Object value, String charset) throws SQLException {
		try {
			return String.valueOf(value).getBytes(charset);
		} catch (java.io.UnsupportedEncodingException e) {
			throw ErrorFactory.create("Unsupported character set " + charset, 0x22000);
		}
	}
}
