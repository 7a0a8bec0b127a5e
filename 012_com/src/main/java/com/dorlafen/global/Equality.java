package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Comparing, copying and converting the values that the maps, lists and rows hold.
 */
public final class Equality {
	private Equality() {
	}

	/**
	 * Whether two values are equal. With ignoreCase, strings (and dotted names, by their joined
	 * text) compare without regard to case, as ObjectHashMap.hash folds them; byte arrays compare
	 * by content.
	 */
	public static boolean areEqual(Object a, Object b, boolean ignoreCase) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		if (a instanceof DottedName) {
			a = ((DottedName) a).joinParts();
		}
		if (b instanceof DottedName) {
			b = ((DottedName) b).joinParts();
		}
		if (ignoreCase && a instanceof String && b instanceof String) {
			return ((String) a).equalsIgnoreCase((String) b);
		}
		if (a instanceof byte[] && b instanceof byte[]) {
			return Arrays.equals((byte[]) a, (byte[]) b);
		}
		return a.equals(b);
	}

	/**
	 * A copy of the value through its own clone() where it is Copyable; any other value is
	 * shared.
	 */
	public static Object cloneValue(Object value) {
		if (value instanceof Copyable) {
			return ((Copyable) value).clone();
		}
		return value;
	}

	/**
	 * A deep copy of the value: a ValueHolder gives its copy through getValue(), others are copied
	 * as cloneValue does.
	 */
	public static Object deepCopy(Object value) {
		if (value instanceof ValueHolder) {
			return ((ValueHolder) value).getValue();
		}
		return cloneValue(value);
	}

	public static BigDecimal parseDecimal(String text) throws SQLException {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			throw SqlExceptions.create("Invalid number: " + text, 139264);
		}
	}

	/**
	 * The hash of a range of chars, the same as String.hashCode gives for that text.
	 */
	public static int hashChars(char[] chars, int offset, int length) {
		int h = 0;
		for (int i = 0; i < length; i++) {
			h = 31 * h + chars[offset + i];
		}
		return h;
	}
	/**
	 * The value as text: bytes are decoded in the given charset (the platform's where null), other
	 * values give their toString(); null stays null.
	 */
	public static String asString(Object value, String charset) throws SQLException {
		if (value == null) {
			return null;
		}
		if (value instanceof byte[]) {
			return CharsetUtil.decode((byte[]) value, charset);
		}
		return value.toString();
	}

	/**
	 * The value as a number: Numbers as they are, Booleans as 1 or 0, text (bytes decoded in the
	 * charset) parsed after trimming.
	 */
	private static Number toNumber(Object value, String charset, String target) throws SQLException {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		if (value instanceof String || value instanceof byte[]) {
			String text = asString(value, charset).trim();
			try {
				return new BigDecimal(text);
			} catch (NumberFormatException e) {
				throw SqlExceptions.create("Can't convert '" + text + "' to " + target, 139264);
			}
		}
		throw Platform.newFetchError(value, target);
	}

	public static int toInt(Object value, String charset) throws SQLException {
		return toNumber(value, charset, "an int value").intValue();
	}

	/**
	 * The value as an Integer, or null for null.
	 */
	public static Integer toInteger(Object value, String charset) throws SQLException {
		return value == null ? null : Integer.valueOf(toInt(value, charset));
	}

	public static long toLong(Object value, String charset) throws SQLException {
		return toNumber(value, charset, "a long value").longValue();
	}

	public static float toFloat(Object value, String charset) throws SQLException {
		return toNumber(value, charset, "a float value").floatValue();
	}

	/**
	 * The value as a Float, or null for null.
	 */
	public static Float toFloatObject(Object value, String charset) throws SQLException {
		return value == null ? null : Float.valueOf(toFloat(value, charset));
	}

	/**
	 * The value as a double; text is parsed with the given pattern of java.text.DecimalFormat where
	 * one is given.
	 */
	public static double toDouble(Object value, String charset, String pattern) throws SQLException {
		if (pattern != null && (value instanceof String || value instanceof byte[])) {
			String text = asString(value, charset).trim();
			java.text.ParsePosition at = new java.text.ParsePosition(0);
			Number n = new java.text.DecimalFormat(pattern).parse(text, at);
			if (n == null || at.getIndex() != text.length()) {
				throw SqlExceptions.create("Can't convert '" + text + "' to a double value", 139264);
			}
			return n.doubleValue();
		}
		return toNumber(value, charset, "a double value").doubleValue();
	}

	/**
	 * The value as a boolean: Booleans as they are, numbers true unless 0, text true for true, t,
	 * yes, y or 1 and false for false, f, no, n or 0 (in any case).
	 */
	public static boolean toBoolean(Object value, String charset) throws SQLException {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		if (value instanceof String || value instanceof byte[]) {
			String text = asString(value, charset).trim().toLowerCase();
			if (text.equals("true") || text.equals("t") || text.equals("yes") || text.equals("y") || text.equals("1")) {
				return true;
			}
			if (text.equals("false") || text.equals("f") || text.equals("no") || text.equals("n") || text.equals("0")) {
				return false;
			}
		}
		throw Platform.newFetchError(value, "a boolean value");
	}

	/**
	 * The value as a Boolean, or null for null.
	 */
	public static Boolean toBooleanObject(Object value, String charset) throws SQLException {
		return value == null ? null : Boolean.valueOf(toBoolean(value, charset));
	}

	public static Long boxLong(long value) {
		return Long.valueOf(value);
	}
}
