/*
 * Classifies a spreadsheet number-format string as a date or a number pattern and lazily turns it
 * into a java.text Format, cached in one field. The cache holds one kind at a time, so calling
 * getNumberFormat after getDateFormat rebuilds it. sqlTypeOf maps the classification to a JDBC
 * type.
 */
package com.valsalia.sql.excel;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;

final class FormatPattern {

	private Format formatter;

	protected String pattern;

	protected boolean isDate;
	protected boolean isNumber;

	protected boolean roundTrips;

	protected FormatPattern(String p) {
		pattern = p;
		String s = p.toUpperCase();
		// Date markers are tested case-insensitively and take precedence; only without them does
		// '#' or '0' mark a number, so "0.00" is a number and "mm:ss" a date.
		if (s.indexOf("DD") != -1 || s.indexOf("MM") != -1
				|| s.indexOf("YY") != -1 || s.indexOf("HH") != -1
				|| s.indexOf("SS") != -1 || s.indexOf("M/") != -1
				|| s.indexOf("/D") != -1) {
			isDate = true;
		} else if (p.indexOf('#') != -1 || p.indexOf('0') != -1) {
			isNumber = true;
		}
	}

	protected NumberFormat getNumberFormat() {
		if (formatter != null && formatter instanceof NumberFormat) {
			return (NumberFormat) formatter;
		}
		try {
			String sp = pattern;
			// Only the section before the first ';' is kept, so "#,##0;-#,##0" becomes "#,##0"; a
			// leading ';' keeps the whole pattern.
			int k = sp.indexOf(';');
			if (k > 0) {
				sp = sp.substring(0, k);
			}
			sp = com.valsalia.global.ByteEncoder.replace(sp, "E+", "E");
			sp = com.valsalia.global.ByteEncoder.replace(sp, "_)", "");
			sp = com.valsalia.global.ByteEncoder.replace(sp, "_", "");
			sp = com.valsalia.global.ByteEncoder.replace(sp, "[Red]", "");
			sp = com.valsalia.global.ByteEncoder.replace(sp, "\\", "");
			sp = com.valsalia.global.ByteEncoder.replace(sp, "\"", "");
			sp = com.valsalia.global.ByteEncoder.replace(sp, "[$", "");
			sp = com.valsalia.global.ByteEncoder.replace(sp, "[", "");
			sp = com.valsalia.global.ByteEncoder.replace(sp, "]", "");
			formatter = new DecimalFormat(sp);
			// roundTrips is true when 1.2 formats and parses back unchanged; pattern "0" formats
			// 1.2 as "1", so it stays false.
			try {
				Number v = ((DecimalFormat) formatter)
						.parse(((DecimalFormat) formatter).format(1.2d));
				roundTrips = v != null && v.doubleValue() == 1.2d;
			} catch (ParseException ex) {
			}
		} catch (IllegalArgumentException ex) {
			formatter = new DecimalFormat("#.###");
		}
		return (NumberFormat) formatter;
	}

	protected DateFormat getDateFormat() {
		if (formatter != null && formatter instanceof DateFormat) {
			return (DateFormat) formatter;
		}
		String sp = pattern;
		sp = com.valsalia.global.ByteEncoder.replace(sp, "AM/PM", "a");
		// Repeated shrinking turns any run of fraction zeros into one, so "ss.000" becomes "ss.0",
		// which the next step turns into "ss.SSS".
		while (true) {
			int len = sp.length();
			sp = com.valsalia.global.ByteEncoder.replace(sp, "ss.00", "ss.0");
			if (sp.length() < len) {
				continue;
			}
			break;
		}
		sp = com.valsalia.global.ByteEncoder.replace(sp, "ss.0", "ss.SSS");
		sp = com.valsalia.global.ByteEncoder.replace(sp, "\\", "");
		// A leading bracketed section is dropped, so "[x]hh:mm" becomes "hh:mm".
		if (sp.charAt(0) == '[') {
			int k = sp.indexOf(']');
			if (k != -1) {
				sp = sp.substring(k + 1);
			}
		}
		sp = com.valsalia.global.ByteEncoder.replace(sp, ";@", "");
		try {
			formatter = com.valsalia.global.Clock.createFormat(sp);
		} catch (IllegalArgumentException ex) {
			formatter = com.valsalia.global.Clock.createFormat("dd MM yyyy HH:mm:ss");
		}
		return (DateFormat) formatter;
	}


	/**
	 * The SQL type a cell of type shows as under format f: NUMERIC under a number format, DATE,
	 * TIME or TIMESTAMP under a date format by the parts its pattern shows, else type itself.
	 */
	static int sqlTypeOf(FormatPattern f, int type) {
		if (f == null || !(f.isNumber || f.isDate))
			return type;
		if (f.isNumber)
			return java.sql.Types.NUMERIC;
		// "hh:mm" gives TIME, "dd/mm/yy hh:mm" gives TIMESTAMP and "mm/dd" gives DATE; M is not
		// tested either way.
		String p = f.pattern.toUpperCase();
		boolean time = p.indexOf('H') >= 0 || p.indexOf('S') >= 0;
		boolean day = p.indexOf('D') >= 0 || p.indexOf('Y') >= 0;
		return time ? (day ? java.sql.Types.TIMESTAMP : java.sql.Types.TIME) : java.sql.Types.DATE;
	}
}
