package com.valsalia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Conversions of values between the Java types of column values, and of text between bytes and
 * strings in a charset.
 */
public final class Convert {
	private Convert() {
	}

	private static SQLException cannot(Object value, String type) {
		return SqlErrors.create("Can't convert " + (value == null ? "null" : value.getClass().getName() + ": " + value)
				+ " to " + type + ".", 0x22018);
	}

	private static String text(Object value, String charset) {
		return value instanceof byte[] ? StringCodec.decode((byte[]) value, charset).trim() : value.toString().trim();
	}

	public static Integer box(int value) {
		return Integer.valueOf(value);
	}

	public static Integer toInteger(int value) {
		return Integer.valueOf(value);
	}

	public static Double doubleFromBits(long bits) {
		return Double.valueOf(Double.longBitsToDouble(bits));
	}

	public static Object toTimestampObject(Timestamp t) {
		return t;
	}

	public static String columnName(byte[] name, String charset) {
		return StringCodec.decode(name, charset);
	}

	/** Bytes of text in the charset; a byte[] is taken as it is. */
	public static byte[] toBytes(Object value, String charset) throws SQLException {
		if (value == null) {
			return null;
		}
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		return StringCodec.encode(value.toString(), charset);
	}

	/** Text bytes decoded in the charset; other values as they are. */
	public static Object convertCharset(Object value, String charset) {
		return value instanceof byte[] ? StringCodec.decode((byte[]) value, charset) : value;
	}

	public static boolean toBoolean(Object value) throws SQLException {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		String s = String.valueOf(value).trim();
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("y")
				|| s.equalsIgnoreCase("yes") || s.equals("1")) {
			return true;
		}
		if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("f") || s.equalsIgnoreCase("n")
				|| s.equalsIgnoreCase("no") || s.equals("0")) {
			return false;
		}
		throw cannot(value, "BOOLEAN");
	}

	public static BigDecimal toDecimal(Object value, int scale, String charset) throws SQLException {
		if (value == null) {
			return null;
		}
		BigDecimal d;
		if (value instanceof BigDecimal) {
			d = (BigDecimal) value;
		} else if (value instanceof Number) {
			d = new BigDecimal(value.toString());
		} else {
			try {
				d = new BigDecimal(text(value, charset));
			} catch (NumberFormatException e) {
				throw cannot(value, "NUMERIC");
			}
		}
		return scale >= 0 ? d.setScale(scale, RoundingMode.HALF_EVEN) : d;
	}

	public static double toDouble(Object value, String charset, Object format) throws SQLException {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(text(value, charset));
		} catch (RuntimeException e) {
			throw cannot(value, "DOUBLE");
		}
	}

	public static int toInt(Object value, String charset) throws SQLException {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return new BigDecimal(text(value, charset)).intValueExact();
		} catch (RuntimeException e) {
			throw cannot(value, "INTEGER");
		}
	}

	public static short toShort(Object value, String charset) throws SQLException {
		int v = toInt(value, charset);
		if (v < Short.MIN_VALUE || v > Short.MAX_VALUE) {
			throw cannot(value, "SMALLINT");
		}
		return (short) v;
	}

	public static java.sql.Date toDate(Object value, String charset, Object calendar) throws SQLException {
		if (value instanceof java.sql.Date) {
			return (java.sql.Date) value;
		}
		if (value instanceof java.util.Date) {
			return new java.sql.Date(((java.util.Date) value).getTime());
		}
		try {
			return java.sql.Date.valueOf(text(value, charset));
		} catch (RuntimeException e) {
			throw cannot(value, "DATE");
		}
	}

	public static Time toTime(Object value, String charset, Object calendar) throws SQLException {
		if (value instanceof Time) {
			return (Time) value;
		}
		if (value instanceof java.util.Date) {
			return new Time(((java.util.Date) value).getTime());
		}
		try {
			return Time.valueOf(text(value, charset));
		} catch (RuntimeException e) {
			throw cannot(value, "TIME");
		}
	}

	public static Timestamp toTimestamp(Object value, String charset, Object calendar) throws SQLException {
		if (value instanceof Timestamp) {
			return (Timestamp) value;
		}
		if (value instanceof java.util.Date) {
			return new Timestamp(((java.util.Date) value).getTime());
		}
		try {
			return Timestamp.valueOf(text(value, charset));
		} catch (RuntimeException e) {
			throw cannot(value, "TIMESTAMP");
		}
	}

	/** The Java serialization of an object, in a buffer of initialSize bytes to begin with. */
	public static byte[] serialize(Serializable value, int initialSize) throws SQLException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(initialSize);
			ObjectOutputStream o = new ObjectOutputStream(out);
			o.writeObject(value);
			o.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw SqlErrors.create("Failed to serialize " + value.getClass().getName() + ": " + e, 0x22000);
		}
	}

	/** The object serialized in bytes; bytes that hold no serialized object stay as they are. */
	public static Object deserialize(Object bytes) {
		if (!(bytes instanceof byte[]) || ((byte[]) bytes).length < 4 || (((byte[]) bytes)[0] & 0xff) != 0xAC
				|| (((byte[]) bytes)[1] & 0xff) != 0xED) {
			return bytes;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) bytes));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return bytes;
		} catch (ClassNotFoundException e) {
			return bytes;
		}
	}
}
