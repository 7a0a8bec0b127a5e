package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;

import com.dorlafen.global.DateFormatter;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.Column;

/**
 * The column type description that the engine's typed columns extend: a column with its SQL type,
 * precision, nullability and kind.
 */
public class BaseType extends Column {

	/** The formats its text values are read in: DecimalFormats for NUMERIC and DECIMAL, DateFormatters for dates and times. */
	protected Object[] formats;

	/**
	 * Sets the formats a column of the type reads text in, from the pattern, or from the column options
	 * where it is null. A date, time or timestamp column takes the byte length of its longest pattern
	 * as its precision: "yyyy-MM-dd HH:mm:ss" gives 19.
	 */
	protected static void initializeSize(BaseType column, int type, String pattern, ColumnSpec spec)
			throws SQLException {
		String[] patterns;
		switch (type) {
		case Types.NUMERIC:
		case Types.DECIMAL:
			patterns = pattern != null ? new String[] { pattern } : spec.decimalFormats;
			break;
		case Types.DATE:
			patterns = pattern != null ? new String[] { pattern } : spec.dateFormats;
			break;
		case Types.TIME:
			patterns = pattern != null ? new String[] { pattern } : spec.timeFormats;
			break;
		case Types.TIMESTAMP:
			patterns = pattern != null ? new String[] { pattern } : spec.timestampFormats;
			break;
		default:
			return;
		}
		try {
			if (type == Types.NUMERIC || type == Types.DECIMAL) {
				DecimalFormat[] decimals = new DecimalFormat[patterns.length];
				for (int i = 0; i < patterns.length; i++)
					decimals[i] = patterns[i] == null ? new DecimalFormat() : new DecimalFormat(patterns[i]);
				column.formats = decimals;
			} else {
				int precision = 0;
				DateFormatter[] dates = new DateFormatter[patterns.length];
				for (int i = 0; i < patterns.length; i++) {
					dates[i] = DateFormatter.create(patterns[i], spec.locale, null);
					precision = Math.max(precision, patterns[i].getBytes().length);
				}
				column.setPrecision(precision);
				column.formats = dates;
			}
		} catch (IllegalArgumentException e) {
			throw SqlErrors.create("Invalid format pattern: " + e.getMessage(), e, 270337);
		}
	}
}
