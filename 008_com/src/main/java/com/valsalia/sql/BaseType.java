package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

import com.dorlafen.global.DateFormatter;
import com.dorlafen.global.DateTimeUtil;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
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
	 * where it is null: a NUMERIC or DECIMAL column's decimal formats, with the options' decimal symbols
	 * (the first set for patterns past them), and a date, time or timestamp column's date formats, its
	 * precision the byte length of its longest pattern ("yyyy-MM-dd HH:mm:ss" gives 19); where no date
	 * pattern is configured it keeps none.
	 */
	protected static void initializeSize(BaseType column, int type, String pattern, ColumnSpec spec)
			throws SQLException {
		try {
			switch (type) {
			case Types.NUMERIC:
			case Types.DECIMAL: {
				String[] patterns = pattern != null ? new String[] { pattern } : spec.decimalFormats;
				DecimalFormat[] decimals = new DecimalFormat[patterns.length];
				for (int i = 0; i < patterns.length; i++) {
					DecimalFormatSymbols symbols = spec.numberFormat == null ? null
							: spec.numberFormat[i < spec.numberFormat.length ? i : 0];
					decimals[i] = patterns[i] == null ? new DecimalFormat() : new DecimalFormat(patterns[i]);
					if (symbols != null)
						decimals[i].setDecimalFormatSymbols(symbols);
				}
				column.formats = decimals;
				return;
			}
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP: {
				String[] patterns = pattern != null ? new String[] { pattern }
						: type == Types.DATE ? spec.dateFormats
								: type == Types.TIME ? spec.timeFormats : spec.timestampFormats;
				DateFormatter[] dates = new DateFormatter[patterns.length];
				int precision = 0;
				for (int i = 0; i < patterns.length; i++) {
					if (patterns[i] != null) {
						dates[i] = DateFormatter.create(patterns[i], spec.locale, null);
						precision = Math.max(precision, patterns[i].getBytes().length);
					}
				}
				// A column with no pattern configured keeps no formats and reads the JDBC escape forms.
				if (precision > 0) {
					column.setPrecision(precision);
					column.formats = dates;
				}
				return;
			}
			default:
			}
		} catch (IllegalArgumentException e) {
			throw SqlErrors.create("Invalid format pattern: " + e.getMessage(), e, 270337);
		}
	}

	/**
	 * The value of a column's text: a date, time or timestamp through its date formats (the JDBC
	 * escape forms where it has none), a decimal through its decimal formats, the first that parses
	 * (its text as a number where it has none); null for other types or text no format takes.
	 */
	public static Object convertValue(String value, BaseType column, String encoding) throws SQLException {
		switch (column.size()) {
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return column.formats == null ? DateTimeUtil.parseDate(value)
					: DateTimeUtil.convertValue(column.size(), value, column.formats);
		case Types.NUMERIC:
		case Types.DECIMAL:
			if (column.formats == null)
				return ValueConverter.toBigDecimal(value, encoding);
			for (int i = 0; i < column.formats.length; i++) {
				DecimalFormat format = (DecimalFormat) column.formats[i];
				synchronized (format) {
					Number number = format.parse(value.trim(), new ParsePosition(0));
					if (number != null)
						return number;
				}
			}
			return null;
		default:
			return null;
		}
	}
}
