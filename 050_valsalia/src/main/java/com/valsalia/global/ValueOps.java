package com.valsalia.global;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParsePosition;

/**
 * Reads the text of an XML cell as a typed value, as XmlTableStore does to find the type that every
 * value of a column parses as, and compares rows. A value that doesn't parse throws SQLException.
 */
public class ValueOps {
	private ValueOps() {
	}

	/**
	 * The text a cell holds for value, as XmlTableStore writes a row: binary decoded in charset, dates
	 * and times in the JDBC escape forms evalColumn reads back, anything else by its toString;
	 * null stays null.
	 */
	public static Object normalize(Object value, String charset) throws SQLException {
		if (value == null || value instanceof String)
			return value;
		if (value instanceof byte[])
			return CharsetUtil.decode((byte[]) value, 0, ((byte[]) value).length, charset);
		return value.toString();
	}

	/** Whether two rows hold equal values column by column. */
	public static boolean sameValues(Object[] a, Object[] b) {
		if (a == null || b == null || a.length != b.length)
			return a == b;
		for (int i = 0; i < a.length; i++)
			if (!Converter.isEqual(a[i], b[i]))
				return false;
		return true;
	}

	/** Whether the text is a number: in the decimal format's pattern when one is given. */
	public static boolean isNumeric(String text, String decimalFormat) {
		if (decimalFormat != null)
			return parseWhole(new DecimalFormat(decimalFormat), text) != null;
		try {
			new BigDecimal(text.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static Integer parseInt(String text, String charset) throws SQLException {
		return Converter.toInteger(text, charset);
	}

	public static Long parseLong(String text, String charset) throws SQLException {
		return Converter.toLong(text, charset);
	}

	public static Double parseDouble(String text, String charset, String decimalFormat) throws SQLException {
		if (decimalFormat == null)
			return Converter.toDouble(text, charset, null);
		Object n = parseWhole(new DecimalFormat(decimalFormat), text);
		if (n == null)
			throw SQLState.transferValueException(text, "DOUBLE");
		return Double.valueOf(((Number) n).doubleValue());
	}

	/** With no format the text is read in the JDBC escape form (yyyy-mm-dd). */
	public static java.sql.Date parseDate(String text, String charset, DateFormat format) throws SQLException {
		if (format == null)
			return Converter.toDate(text, charset, null);
		return new java.sql.Date(parseDateTime(text, format, "DATE").getTime());
	}

	public static java.sql.Time parseTime(String text, String charset, DateFormat format) throws SQLException {
		if (format == null)
			return Converter.toTime(text, charset, null);
		return new java.sql.Time(parseDateTime(text, format, "TIME").getTime());
	}

	public static java.sql.Timestamp parseTimestamp(String text, String charset, DateFormat format) throws SQLException {
		if (format == null)
			return Converter.toTimestamp(text, charset, null);
		return new java.sql.Timestamp(parseDateTime(text, format, "TIMESTAMP").getTime());
	}

	/** true, false, 1 or 0, case ignored. */
	public static Boolean parseBoolean(String text) throws SQLException {
		return Converter.toBoolean(text);
	}

	private static java.util.Date parseDateTime(String text, DateFormat format, String type) throws SQLException {
		Object d = parseWhole(format, text);
		if (d == null)
			throw SQLState.transferValueException(text, type);
		return (java.util.Date) d;
	}

	/** The value when the format reads the whole text, else null. */
	private static Object parseWhole(java.text.Format format, String text) {
		ParsePosition pos = new ParsePosition(0);
		Object r = format.parseObject(text, pos);
		return pos.getIndex() == text.length() && pos.getErrorIndex() < 0 ? r : null;
	}
}
