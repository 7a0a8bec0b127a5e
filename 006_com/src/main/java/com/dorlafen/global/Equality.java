package com.dorlafen.global;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.Format;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Comparison, copying and conversion of the driver's values. Text in byte[] form is read in the
 * charset a caller gives, ISO-8859-1 when none.
 */
public final class Equality {
	private Equality() {
	}

	/**
	 * Equal values: the same object, both null, arrays of the same content, or equals; with
	 * ignoreCase, Strings and KeyWrappers compare ignoring case.
	 */
	public static boolean matches(Object a, Object b, boolean ignoreCase) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		if (ignoreCase) {
			if (a instanceof KeyWrapper) {
				return ((KeyWrapper) a).equalsIgnoreCase2(b);
			}
			if (b instanceof KeyWrapper) {
				return ((KeyWrapper) b).equalsIgnoreCase2(a);
			}
			if (a instanceof String && b instanceof String) {
				return ((String) a).equalsIgnoreCase((String) b);
			}
		}
		if (a instanceof byte[] && b instanceof byte[]) {
			return java.util.Arrays.equals((byte[]) a, (byte[]) b);
		}
		if (a instanceof int[] && b instanceof int[]) {
			return java.util.Arrays.equals((int[]) a, (int[]) b);
		}
		if (a instanceof short[] && b instanceof short[]) {
			return java.util.Arrays.equals((short[]) a, (short[]) b);
		}
		if (a instanceof long[] && b instanceof long[]) {
			return java.util.Arrays.equals((long[]) a, (long[]) b);
		}
		if (a instanceof Object[] && b instanceof Object[]) {
			Object[] x = (Object[]) a;
			Object[] y = (Object[]) b;
			if (x.length != y.length) {
				return false;
			}
			for (int i = 0; i < x.length; i++) {
				if (!matches(x[i], y[i], ignoreCase)) {
					return false;
				}
			}
			return true;
		}
		return a.equals(b);
	}

	/**
	 * A copy of the container; its elements are shared. Values that are not copied by clone
	 * (strings, numbers) are returned as they are.
	 */
	public static Object cloneValue(Object value) {
		if (value instanceof byte[]) {
			return ((byte[]) value).clone();
		} else if (value instanceof int[]) {
			return ((int[]) value).clone();
		} else if (value instanceof long[]) {
			return ((long[]) value).clone();
		} else if (value instanceof Object[]) {
			return ((Object[]) value).clone();
		} else if (value instanceof ObjectArrayList) {
			return ((ObjectArrayList) value).clone();
		} else if (value instanceof ObjectHashtable) {
			return ((ObjectHashtable) value).clone();
		} else if (value instanceof JsonBase) {
			return ((JsonBase) value).clone();
		} else if (value instanceof java.util.Date) {
			return ((java.util.Date) value).clone();
		}
		return value;
	}

	/**
	 * A copy of the container and of every container inside it.
	 */
	public static Object deepCopy(Object value) {
		if (value instanceof Object[]) {
			Object[] array = ((Object[]) value).clone();
			for (int i = 0; i < array.length; i++) {
				array[i] = deepCopy(array[i]);
			}
			return array;
		} else if (value instanceof ObjectArrayList) {
			ObjectArrayList list = (ObjectArrayList) ((ObjectArrayList) value).clone();
			for (int i = 0; i < list.size(); i++) {
				list.set(i, deepCopy(list.get(i)));
			}
			return list;
		} else if (value instanceof ObjectHashtable) {
			return ((ObjectHashtable) value).copy();
		} else if (value instanceof JsonBase) {
			return ((JsonBase) value).deepCopy();
		}
		return cloneValue(value);
	}

	/**
	 * Compiles pattern (a regular expression) over text; applyReplacement then rewrites every
	 * match.
	 */
	public static Matcher applyPattern(String text, String pattern) {
		return Pattern.compile(pattern).matcher(text);
	}

	public static String applyReplacement(Matcher matcher, String replacement) {
		return matcher.replaceAll(replacement);
	}

	/**
	 * The UTF-8 text of the bytes with its backslash escapes read, so an escaped and a plain form
	 * give one text: \t, \n, \r, \b and \f stand for their control characters, a backslash
	 * before any other character for that character; a last lone backslash stays.
	 */
	public static String decode(byte[] bytes) {
		String text = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				c = text.charAt(++i);
				int at = "tnrbf".indexOf(c);
				if (at >= 0)
					c = "\t\n\r\b\f".charAt(at);
			}
			out.append(c);
		}
		return out.toString();
	}

	public static String decode(byte[] bytes, String charset) throws SQLException {
		try {
			return new String(bytes, charset == null ? "ISO-8859-1" : charset);
		} catch (UnsupportedEncodingException e) {
			throw ErrorFactory.create("Unsupported charset " + charset, e, 139264);
		}
	}

	public static String fromChars(char[] chars) {
		return new String(chars);
	}

	/**
	 * Text of a value; byte[] is read in the given charset.
	 */
	public static String toStringValue(Object value, String charset) throws SQLException {
		if (value == null) {
			return null;
		} else if (value instanceof String) {
			return (String) value;
		} else if (value instanceof byte[]) {
			return decode((byte[]) value, charset);
		} else if (value instanceof char[]) {
			return new String((char[]) value);
		} else if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return value.toString();
	}

	private static String text(Object value, String charset) throws SQLException {
		return toStringValue(value, charset).trim();
	}

	public static BigDecimal toBigDecimal(Object value, String charset) throws SQLException {
		if (value == null) {
			return null;
		} else if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		} else if (value instanceof Number) {
			return new BigDecimal(value.toString());
		} else if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(text(value, charset));
		} catch (NumberFormatException e) {
			throw TypeErrors.mismatch(value, "a number");
		}
	}

	public static int toInt(Object value, String charset) throws SQLException {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		} else if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		} else if (value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(text(value, charset));
		} catch (NumberFormatException e) {
			return toBigDecimal(value, charset).intValue();
		}
	}

	public static long toLong(Object value, String charset) throws SQLException {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		} else if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		} else if (value instanceof java.util.Date) {
			return ((java.util.Date) value).getTime();
		} else if (value == null) {
			return 0;
		}
		try {
			return Long.parseLong(text(value, charset));
		} catch (NumberFormatException e) {
			return toBigDecimal(value, charset).longValue();
		}
	}

	public static Integer toInteger(int value) {
		return Integer.valueOf(value);
	}

	public static Long toLong(long value) {
		return Long.valueOf(value);
	}

	public static Integer toInteger(Object value, String charset) throws SQLException {
		return value == null ? null : Integer.valueOf(toInt(value, charset));
	}

	public static float toFloat(Object value, String charset) throws SQLException {
		return value == null ? 0 : (float) toDouble(value, charset, null);
	}

	/**
	 * A number of the value; text is read with the format when one is given.
	 */
	public static double toDouble(Object value, String charset, Object format) throws SQLException {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		} else if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		} else if (value == null) {
			return 0;
		}
		String s = text(value, charset);
		if (format instanceof Format) {
			try {
				Object parsed = ((Format) format).parseObject(s);
				if (parsed instanceof Number) {
					return ((Number) parsed).doubleValue();
				}
			} catch (ParseException e) {
				throw TypeErrors.mismatch(value, "a number");
			}
		}
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw TypeErrors.mismatch(value, "a number");
		}
	}

	/** Whether a value is null or an empty text (no bytes, no characters). */
	public static boolean isEmpty(Object value, String charset) throws SQLException {
		if (value == null)
			return true;
		if (value instanceof byte[])
			return ((byte[]) value).length == 0;
		return toStringValue(value, charset).length() == 0;
	}

	/**
	 * true for Boolean.TRUE, a non-zero number, and the texts true, yes, y, t, on and 1 in any case.
	 */
	public static boolean toBoolean(Object value, String charset) throws SQLException {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		} else if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		} else if (value == null) {
			return false;
		}
		String s = text(value, charset);
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y")
				|| s.equalsIgnoreCase("t") || s.equalsIgnoreCase("on") || s.equals("1");
	}

	/**
	 * A java.sql.Date of the value; text is read with the given date pattern, or as yyyy-mm-dd.
	 */
	public static java.sql.Date toDateValue(Object value, String pattern) throws SQLException {
		if (value == null) {
			return null;
		} else if (value instanceof java.sql.Date) {
			return (java.sql.Date) value;
		} else if (value instanceof java.util.Date) {
			return new java.sql.Date(((java.util.Date) value).getTime());
		} else if (value instanceof Number) {
			return new java.sql.Date(((Number) value).longValue());
		}
		String s = text(value, null);
		try {
			if (pattern != null) {
				return new java.sql.Date(new java.text.SimpleDateFormat(pattern).parse(s).getTime());
			}
			return java.sql.Date.valueOf(s.length() > 10 ? s.substring(0, 10) : s);
		} catch (ParseException e) {
			throw TypeErrors.mismatch(value, "a date");
		} catch (IllegalArgumentException e) {
			throw TypeErrors.mismatch(value, "a date");
		}
	}

	/**
	 * The locale a name such as "en", "en_US" or "de-CH" gives: language, country and variant.
	 */
	public static java.util.Locale toLocale(String name) {
		String[] parts = name.trim().split("[_-]", 3);
		if (parts.length == 1) {
			return new java.util.Locale(parts[0]);
		} else if (parts.length == 2) {
			return new java.util.Locale(parts[0], parts[1]);
		}
		return new java.util.Locale(parts[0], parts[1], parts[2]);
	}

	public static Double toDouble(double value) {
		return Double.valueOf(value);
	}

	public static short toShort(Object value, String charset) throws SQLException {
		return (short) toInt(value, charset);
	}

	public static byte toByte(Object value, String charset) throws SQLException {
		return (byte) toInt(value, charset);
	}

	public static Long toLongObject(Object value, String charset) throws SQLException {
		return value == null ? null : Long.valueOf(toLong(value, charset));
	}

	public static Double toDoubleObject(Object value, String charset, Object format) throws SQLException {
		return value == null ? null : Double.valueOf(toDouble(value, charset, format));
	}

	/**
	 * The number rounded half up, or padded with zeros, to scale decimal places.
	 */
	public static BigDecimal toScaledBigDecimal(Object value, int scale, String charset) throws SQLException {
		BigDecimal d = toBigDecimal(value, charset);
		return d == null ? null : d.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	/**
	 * The decimal of a value, set to the scale when it is zero or more.
	 */
	public static BigDecimal toDecimal(Object value, int scale, String charset) throws SQLException {
		return scale >= 0 ? toScaledBigDecimal(value, scale, charset) : toBigDecimal(value, charset);
	}

	/**
	 * The bytes of a value: byte[] as it is, text in the given charset, other values by their
	 * text.
	 */
	public static byte[] toBytes(Object value, String charset) throws SQLException {
		if (value == null) {
			return null;
		} else if (value instanceof byte[]) {
			return (byte[]) value;
		} else if (value instanceof java.sql.Blob) {
			java.sql.Blob blob = (java.sql.Blob) value;
			return blob.getBytes(1, (int) blob.length());
		}
		String s = toStringValue(value, charset);
		try {
			return s.getBytes(charset == null ? "ISO-8859-1" : charset);
		} catch (UnsupportedEncodingException e) {
			throw ErrorFactory.create("Unsupported charset " + charset, e, 139264);
		}
	}

	public static java.io.InputStream toBinaryStream(Object value, String charset) throws SQLException {
		if (value == null) {
			return null;
		} else if (value instanceof java.io.InputStream) {
			return (java.io.InputStream) value;
		} else if (value instanceof java.sql.Blob) {
			return ((java.sql.Blob) value).getBinaryStream();
		}
		return new java.io.ByteArrayInputStream(toBytes(value, charset));
	}

	/**
	 * The first character of the value's text, or null for null or empty text.
	 */
	public static Character toCharacter(Object value) throws SQLException {
		if (value == null || value instanceof Character) {
			return (Character) value;
		}
		String s = toStringValue(value, null);
		return s.length() == 0 ? null : Character.valueOf(s.charAt(0));
	}

	/**
	 * The object itself; a byte[] is read back into the object it was serialised from.
	 */
	public static Object toJavaObject(Object value) throws SQLException {
		if (value instanceof byte[]) {
			try {
				java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream((byte[]) value));
				return in.readObject();
			} catch (Exception e) {
				throw TypeErrors.mismatch(value, "a Java object");
			}
		}
		return value;
	}

	/**
	 * The milliseconds of a date, time or timestamp value; text is read with the format when one is
	 * given. A calendar other than the default one moves the wall-clock time into its zone when
	 * adjust is set.
	 */
	private static long toMillis(Object value, java.util.Calendar cal, String charset, Object format, boolean adjust,
			String kind) throws SQLException {
		long millis;
		if (value instanceof java.util.Date) {
			millis = ((java.util.Date) value).getTime();
		} else if (value instanceof Number) {
			millis = ((Number) value).longValue();
		} else {
			String s = text(value, charset);
			try {
				if (format instanceof java.text.DateFormat) {
					millis = ((java.text.DateFormat) format).parse(s).getTime();
				} else if (kind.equals("a time")) {
					millis = java.sql.Time.valueOf(s.length() > 8 ? s.substring(s.length() - 8) : s).getTime();
				} else if (s.length() <= 10) {
					millis = java.sql.Date.valueOf(s).getTime();
				} else {
					millis = java.sql.Timestamp.valueOf(s).getTime();
				}
			} catch (ParseException e) {
				throw TypeErrors.mismatch(value, kind);
			} catch (IllegalArgumentException e) {
				throw TypeErrors.mismatch(value, kind);
			}
		}
		if (adjust && cal != null && !cal.getTimeZone().equals(java.util.TimeZone.getDefault())) {
			millis += java.util.TimeZone.getDefault().getOffset(millis) - cal.getTimeZone().getOffset(millis);
		}
		return millis;
	}

	public static java.sql.Date toDate(Object value, java.util.Calendar cal, String charset, Object format, boolean adjust)
			throws SQLException {
		return value == null ? null : new java.sql.Date(toMillis(value, cal, charset, format, adjust, "a date"));
	}

	public static java.sql.Time toTime(Object value, java.util.Calendar cal, String charset, Object format, boolean adjust)
			throws SQLException {
		return value == null ? null : new java.sql.Time(toMillis(value, cal, charset, format, adjust, "a time"));
	}

	public static java.sql.Timestamp toTimestamp(Object value, java.util.Calendar cal, String charset, Object format,
			boolean adjust) throws SQLException {
		if (value instanceof java.sql.Timestamp && (!adjust || cal == null)) {
			return (java.sql.Timestamp) value;
		}
		return value == null ? null : new java.sql.Timestamp(toMillis(value, cal, charset, format, adjust, "a timestamp"));
	}

	/**
	 * A date, time or timestamp read from the value's text with the format, or in the JDBC escape
	 * form when there is none.
	 */
	public static java.sql.Date toDate(Object value, String charset, Object format) throws SQLException {
		return toDate(value, null, charset, format, false);
	}

	public static java.sql.Time toTime(Object value, String charset, Object format) throws SQLException {
		return toTime(value, null, charset, format, false);
	}

	public static java.sql.Timestamp toTimestamp(Object value, String charset, Object format) throws SQLException {
		return toTimestamp(value, null, charset, format, false);
	}

	/** A date as the driver's timestamp value. */
	public static java.sql.Timestamp fromDate(java.util.Date date) {
		return date == null ? null : new java.sql.Timestamp(date.getTime());
	}

	/** The text of a value as chars. */
	public static char[] toChars(Object value, String charset) throws SQLException {
		String s = toStringValue(value, charset);
		return s == null ? null : s.toCharArray();
	}

	/** A currency value as stored: a whole number of ten-thousandths. */
	public static long toLongBits(Object value, String charset) throws SQLException {
		BigDecimal d = toBigDecimal(value, charset);
		return d == null ? 0 : d.setScale(4, java.math.RoundingMode.HALF_UP).unscaledValue().longValue();
	}

	/** A stored currency value (ten-thousandths) as a decimal of scale 4. */
	public static BigDecimal toLongFromBits(long bits) {
		return BigDecimal.valueOf(bits, 4);
	}
}
