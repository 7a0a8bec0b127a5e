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

	/** The text of value: bytes are decoded in charset (ISO-8859-1 when none); null stays null. */
	public static String toText(Object value, String charset) throws SQLException {
		if (value == null)
			return null;
		if (value instanceof ByteWriter)
			return ((ByteWriter) value).getString(charset);
		if (value instanceof byte[]) {
			try {
				return new String((byte[]) value, charset == null ? "ISO-8859-1" : charset);
			} catch (java.io.UnsupportedEncodingException e) {
				throw ErrorFactory.create("Unsupported character set " + charset, 0x22000);
			}
		}
		return value.toString();
	}

	private static String numberText(Object value, String charset) throws SQLException {
		if (value instanceof String || value instanceof byte[])
			return toText(value, charset).trim();
		return null;
	}

	/** A number's int part, the int a text spells, 1 or 0 for a boolean; anything else throws. */
	public static int toInt(Object value, String charset) throws SQLException {
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;
		String text = numberText(value, charset);
		if (text != null)
			return parseInt(text, charset);
		throw ErrorFactory.conversionError(value, "an int value");
	}

	public static long toLong(Object value, String charset) throws SQLException {
		if (value instanceof Number)
			return ((Number) value).longValue();
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;
		String text = numberText(value, charset);
		if (text != null) {
			try {
				return Long.parseLong(text);
			} catch (NumberFormatException e) {
				throw ErrorFactory.create("Invalid long value: " + text, 0x22000);
			}
		}
		throw ErrorFactory.conversionError(value, "a long value");
	}

	/** As toInt, for a double; the third argument is not needed for plain values. */
	public static double toDouble(Object value, String charset, Object context) throws SQLException {
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;
		String text = numberText(value, charset);
		if (text != null) {
			try {
				return Double.parseDouble(text);
			} catch (NumberFormatException e) {
				throw ErrorFactory.create("Invalid double value: " + text, 0x22000);
			}
		}
		throw ErrorFactory.conversionError(value, "a double value");
	}

	/** A boolean, a number other than 0, or the text true/false (any case) or of a number. */
	public static boolean toBoolean(Object value, String charset) throws SQLException {
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		String text = numberText(value, charset);
		if ("true".equalsIgnoreCase(text))
			return true;
		if ("false".equalsIgnoreCase(text))
			return false;
		if (text != null)
			return toDouble(text, charset, null) != 0;
		throw ErrorFactory.conversionError(value, "a boolean value");
	}

	/** The boxed conversions leave null as null (no value given). */
	public static Float asFloat(Object value, String charset) throws SQLException {
		return value == null ? null : Float.valueOf((float) toDouble(value, charset, null));
	}

	public static Integer asInteger(Object value, String charset) throws SQLException {
		return value == null ? null : Integer.valueOf(toInt(value, charset));
	}

	public static Boolean asBoolean(Object value, String charset) throws SQLException {
		return value == null ? null : Boolean.valueOf(toBoolean(value, charset));
	}

	/** A copy of a list, map, JSON node or named value that shares their members; other values are kept. */
	public static Object shallowCopy(Object value) {
		if (value instanceof ParseList)
			return ((ParseList) value).clone();
		if (value instanceof HashUtil)
			return ((HashUtil) value).clone();
		if (value instanceof JsonNode)
			return ((JsonNode) value).clone();
		if (value instanceof NamedValue)
			return ((NamedValue) value).clone();
		return value;
	}

	/** As shallowCopy, with the members copied too. */
	public static Object deepCopy(Object value) {
		if (value instanceof ParseList) {
			ParseList list = (ParseList) value;
			ParseList copy = new ParseList(list.size());
			for (int i = 0; i < list.size(); i++)
				copy.add(deepCopy(list.get(i)));
			return copy;
		}
		if (value instanceof HashUtil)
			return ((HashUtil) value).deepCopy();
		if (value instanceof JsonNode)
			return ((JsonNode) value).deepCopy();
		if (value instanceof NamedValue)
			return ((NamedValue) value).deepCopy();
		return value;
	}

	public static Integer boxInt(int i) {
		return Integer.valueOf(i);
	}

	public static Long boxLong(long l) {
		return Long.valueOf(l);
	}

	public static Integer toIntegerObject(Object value, String charset) throws SQLException {
		return Integer.valueOf(toInt(value, charset));
	}

	public static Long toLongObject(Object value, String charset) throws SQLException {
		return Long.valueOf(toLong(value, charset));
	}

	public static float toFloat(Object value, String charset) throws SQLException {
		return (float) toDouble(value, charset, null);
	}

	public static long toDoubleBits(Object value, String charset, Object context) throws SQLException {
		return Double.doubleToLongBits(toDouble(value, charset, context));
	}

	public static Double doubleFromBits(long bits) {
		return Double.valueOf(Double.longBitsToDouble(bits));
	}

	/** value as a decimal of the given scale (rounded half up); text is parsed. */
	public static java.math.BigDecimal toBigDecimal(Object value, int scale, String charset) throws SQLException {
		java.math.BigDecimal d;
		if (value instanceof java.math.BigDecimal)
			d = (java.math.BigDecimal) value;
		else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte)
			d = java.math.BigDecimal.valueOf(((Number) value).longValue());
		else if (value instanceof Number)
			d = new java.math.BigDecimal(value.toString());
		else if (value instanceof Boolean)
			d = ((Boolean) value).booleanValue() ? java.math.BigDecimal.ONE : java.math.BigDecimal.ZERO;
		else {
			String text = value instanceof StringBuffer ? value.toString().trim() : numberText(value, charset);
			if (text == null)
				throw ErrorFactory.conversionError(value, "a decimal value");
			try {
				d = new java.math.BigDecimal(text);
			} catch (NumberFormatException e) {
				throw ErrorFactory.create("Invalid decimal value: " + text, 0x22000);
			}
		}
		return scale < 0 ? d : d.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	/** The decimal that text spells. */
	public static java.math.BigDecimal toDecimalObject(Object value, String charset) throws SQLException {
		return toBigDecimal(value, -1, charset);
	}

	public static String toText(char[] chars, int offset, int length) {
		return new String(chars, offset, length);
	}
}
