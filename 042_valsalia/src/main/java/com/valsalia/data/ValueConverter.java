package com.valsalia.data;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Converts column values to a JDBC type and writes them as text. Written from its callers
 * (ColumnValueBuffer turns each value into its character form before writing it into a key).
 */
public final class ValueConverter {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private ValueConverter() {
	}

	/**
	 * value as the java.sql.Types type sqlType; null stays null. Character types (CHAR, VARCHAR)
	 * give the value's text, bytes as hex digits. encoding names the character set of byte values
	 * read as text; null means hex. Another type is an SQLException.
	 */
	public static Object convert(Object value, int sqlType, String encoding) throws SQLException {
		if (value == null) {
			return null;
		}
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
			if (value instanceof byte[]) {
				byte[] bytes = (byte[]) value;
				if (encoding != null) {
					try {
						return new String(bytes, encoding);
					} catch (java.io.UnsupportedEncodingException e) {
						throw new SQLException("Unsupported encoding: " + encoding, e);
					}
				}
				StringBuilder hex = new StringBuilder(bytes.length * 2);
				for (byte b : bytes) {
					hex.append(HEX[(b >> 4) & 15]).append(HEX[b & 15]);
				}
				return hex.toString();
			}
			return value.toString();
		default:
			throw new SQLException("Can't convert " + value.getClass().getName() + " to SQL type " + sqlType);
		}
	}

	/** Writes value's text onto sb ("null" for null). */
	public static void append(StringBuffer sb, Object value) {
		sb.append(value);
	}

	/**
	 * The length of value in characters or bytes: a byte array's length, the text length of any
	 * other value, 0 for null. flags is the conversion mode the callers pass (32, as for reading
	 * values); every mode measures the same here.
	 */
	public static int getLength(Object value, int flags) {
		if (value == null)
			return 0;
		if (value instanceof byte[])
			return ((byte[]) value).length;
		return value.toString().length();
	}
}
