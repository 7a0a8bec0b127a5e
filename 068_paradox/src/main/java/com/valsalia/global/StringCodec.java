package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Conversions of column values between Java objects, text and bytes. A null encoding means
 * ISO-8859-1, which keeps every byte.
 */
public final class StringCodec {
	private StringCodec() {
	}

	public static Integer toInteger(int value) {
		return Integer.valueOf(value);
	}

	public static String decode(byte[] data, String encoding) {
		if (data == null)
			return null;
		int end = 0;
		while (end < data.length && data[end] != 0)
			end++;
		try {
			return encoding == null ? new String(data, 0, end, StandardCharsets.ISO_8859_1) : new String(data, 0, end, encoding);
		} catch (UnsupportedEncodingException e) {
			return new String(data, 0, end, StandardCharsets.ISO_8859_1);
		}
	}

	/** An index or column name stored as bytes; null stays null. */
	public static String toName(byte[] name, String encoding) {
		return decode(name, encoding);
	}

	public static String columnName(byte[] name, String encoding) {
		return decode(name, encoding);
	}

	public static byte[] toBytes(Object value, String encoding) throws SQLException {
		if (value == null)
			return null;
		if (value instanceof byte[])
			return (byte[]) value;
		String s = value.toString();
		try {
			return encoding == null ? s.getBytes(StandardCharsets.ISO_8859_1) : s.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			throw SQLState.SQLException("Unsupported encoding " + encoding, 139264);
		}
	}

	/** Text read with no encoding, read again in the table's charset. */
	public static Object recode(Object data, String charset) {
		if (data == null || charset == null)
			return data;
		byte[] raw = data instanceof byte[] ? (byte[]) data
				: data instanceof String ? ((String) data).getBytes(StandardCharsets.ISO_8859_1) : null;
		if (raw == null)
			return data;
		try {
			return new String(raw, charset);
		} catch (UnsupportedEncodingException e) {
			return data;
		}
	}

	public static byte[] serialize(Serializable value, int bufferSize) throws SQLException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(value);
			oos.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw SQLState.SQLException("Failed to serialize " + value.getClass().getName() + ": " + e, 139264);
		}
	}

	private static boolean isPlainClass(String name) {
		String n = name.replaceFirst("^\\[+", "");
		if (n.length() != name.length()) {
			if (n.length() == 1)
				return true;
			n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("java.lang.") || n.startsWith("java.math.") || n.startsWith("java.util.")
				|| n.startsWith("java.sql.") || n.startsWith("java.time.");
	}

	/** Bytes that hold a serialized object of JDK value classes give back the object; other bytes stay. */
	public static Object deserialize(Object value) {
		if (!(value instanceof byte[]))
			return value;
		byte[] b = (byte[]) value;
		if (b.length < 4 || (b[0] & 0xff) != 0xac || (b[1] & 0xff) != 0xed)
			return value;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isPlainClass(desc.getName()))
					throw new InvalidClassException(desc.getName(), "class not allowed");
				return super.resolveClass(desc);
			}
		}) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return value;
		}
	}

	public static boolean toBoolean(Object value) throws SQLException {
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		String s = value.toString().trim();
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("yes") || s.equals("1"))
			return true;
		if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("f") || s.equalsIgnoreCase("n") || s.equalsIgnoreCase("no") || s.equals("0"))
			return false;
		throw SQLState.SQLException("Can't convert " + s + " to a boolean.", 139264);
	}

	private static BigDecimal number(Object value, String encoding) throws SQLException {
		if (value instanceof BigDecimal)
			return (BigDecimal) value;
		if (value instanceof Number)
			return new BigDecimal(value.toString());
		if (value instanceof Boolean)
			return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
		String s = value instanceof byte[] ? decode((byte[]) value, encoding) : value.toString();
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			throw SQLState.SQLException("Can't convert " + s + " to a number.", 139264);
		}
	}

	public static int toInt(Object value, String encoding) throws SQLException {
		return value instanceof Number ? ((Number) value).intValue() : number(value, encoding).intValue();
	}

	public static short toShort(Object value, String encoding) throws SQLException {
		return (short) toInt(value, encoding);
	}

	public static double toDouble(Object value, String encoding, Object format) throws SQLException {
		return value instanceof Number ? ((Number) value).doubleValue() : number(value, encoding).doubleValue();
	}

	public static BigDecimal toDecimal(Object value, int scale, String encoding) throws SQLException {
		if (value == null)
			return null;
		return number(value, encoding).setScale(scale, RoundingMode.HALF_EVEN);
	}

	public static Double fromDoubleBits(long bits) {
		return Double.valueOf(Double.longBitsToDouble(bits));
	}

	public static Date toDate(Object value, String encoding, Object format) throws SQLException {
		if (value instanceof Date)
			return (Date) value;
		if (value instanceof java.util.Date)
			return new Date(((java.util.Date) value).getTime());
		try {
			String s = value.toString().trim();
			return Date.valueOf(s.length() > 10 ? s.substring(0, 10) : s);
		} catch (IllegalArgumentException e) {
			throw SQLState.SQLException("Can't convert " + value + " to a date.", 139264);
		}
	}

	public static Time toTime(Object value, String encoding, Object format) throws SQLException {
		if (value instanceof Time)
			return (Time) value;
		if (value instanceof java.util.Date)
			return new Time(((java.util.Date) value).getTime());
		try {
			return Time.valueOf(value.toString().trim());
		} catch (IllegalArgumentException e) {
			throw SQLState.SQLException("Can't convert " + value + " to a time.", 139264);
		}
	}

	public static Timestamp toTimestamp(Object value, String encoding, Object format) throws SQLException {
		if (value instanceof Timestamp)
			return (Timestamp) value;
		if (value instanceof java.util.Date)
			return new Timestamp(((java.util.Date) value).getTime());
		try {
			String s = value.toString().trim();
			return s.length() == 10 ? new Timestamp(Date.valueOf(s).getTime()) : Timestamp.valueOf(s);
		} catch (IllegalArgumentException e) {
			throw SQLState.SQLException("Can't convert " + value + " to a timestamp.", 139264);
		}
	}

	public static Timestamp wrapTimestamp(long millis) {
		return new Timestamp(millis);
	}
}
