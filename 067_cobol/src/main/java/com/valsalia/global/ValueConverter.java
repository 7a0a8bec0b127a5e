package com.valsalia.global;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

/**
 * Converts column values. Text is read as a number after trimming blanks; null and blank text
 * give null (Long.MIN_VALUE for a primitive long).
 */
public final class ValueConverter {
	private ValueConverter() {
	}

	/** The value as text; bytes are decoded with the charset. */
	public static String asString(Object value, String charset) {
		if (value == null)
			return null;
		if (value instanceof byte[])
			return new String((byte[]) value, Charsets.forName(charset));
		if (value instanceof ByteBuilder) {
			ByteBuilder b = (ByteBuilder) value;
			return new String(b.getBytes(), 0, b.length(), Charsets.forName(charset));
		}
		if (value instanceof char[])
			return new String((char[]) value);
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		return value.toString();
	}

	public static byte[] getBytes(String text, String charset) {
		return Charsets.encode(text, charset);
	}

	public static Double doubleFromBits(long bits) {
		return Double.valueOf(Double.longBitsToDouble(bits));
	}

	private static String numberText(Object value, String charset) {
		String text = asString(value, charset);
		if (text == null)
			return null;
		text = text.trim();
		if (text.startsWith("+"))
			text = text.substring(1);
		return text.length() == 0 ? null : text;
	}

	private static SQLException notNumber(Object value) {
		return SQLState.SQLException(value + " isn't a number", 139264);
	}

	public static BigDecimal parseBigDecimal(String text, String charset) throws SQLException {
		String t = numberText(text, charset);
		if (t == null)
			return null;
		try {
			return new BigDecimal(t);
		} catch (NumberFormatException e) {
			throw notNumber(text);
		}
	}

	public static BigDecimal toBigDecimal(Object value, int scale, String charset) throws SQLException {
		BigDecimal d;
		if (value instanceof BigDecimal)
			d = (BigDecimal) value;
		else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte)
			d = BigDecimal.valueOf(((Number) value).longValue());
		else if (value instanceof Number)
			d = BigDecimal.valueOf(((Number) value).doubleValue());
		else
			d = parseBigDecimal(value == null ? null : asString(value, charset), charset);
		if (d != null && scale >= 0)
			d = d.setScale(scale, RoundingMode.HALF_UP);
		return d;
	}

	public static double toDouble(Object value, String charset, Object ignored) throws SQLException {
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		String t = numberText(value, charset);
		if (t == null)
			return 0;
		try {
			return Double.parseDouble(t);
		} catch (NumberFormatException e) {
			throw notNumber(value);
		}
	}

	public static float toFloat(Object value, String charset) throws SQLException {
		return (float) toDouble(value, charset, null);
	}

	public static long toLong(Object value, String charset) throws SQLException {
		Long l = toLongObject(value, charset);
		return l == null ? Long.MIN_VALUE : l.longValue();
	}

	public static Long toLongObject(Object value, String charset) throws SQLException {
		if (value instanceof Number)
			return Long.valueOf(((Number) value).longValue());
		String t = numberText(value, charset);
		if (t == null)
			return null;
		try {
			return Long.valueOf(t);
		} catch (NumberFormatException e) {
			try {
				return Long.valueOf(new BigDecimal(t).longValue());
			} catch (NumberFormatException e2) {
				throw notNumber(value);
			}
		}
	}

	public static int toInt(Object value, String charset) throws SQLException {
		Integer i = toInteger(value, charset);
		return i == null ? 0 : i.intValue();
	}

	public static Integer toInteger(Object value, String charset) throws SQLException {
		Long l = toLongObject(value, charset);
		return l == null ? null : Integer.valueOf(l.intValue());
	}

	public static Long valueOf(long value) {
		return Long.valueOf(value);
	}

	public static Integer valueOf(int value) {
		return Integer.valueOf(value);
	}
}
