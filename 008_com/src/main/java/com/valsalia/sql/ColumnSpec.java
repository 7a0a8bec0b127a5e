package com.valsalia.sql;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Properties;

import com.dorlafen.global.DateFormatter;
import com.dorlafen.global.ValueConverter;

/**
 * The formats a file database reads the text of its typed columns in (WordTypeNode, AbstractTable2):
 * the patterns of dates, times, timestamps and decimals, the decimal symbols and the locale. A null
 * pattern is one not configured: such text is taken only in the JDBC escape forms. A column takes
 * the formats through BaseType.initializeSize.
 */
public class ColumnSpec {

	/** The locale the patterns are read in; null for the default one. */
	public Locale locale = null;

	public String[] dateFormats = { null };

	public String[] timeFormats = { null };

	public String[] timestampFormats = { null };

	/** Decimal patterns; a null one is the locale's own. */
	public String[] decimalFormats = { null };

	/** The separators of numbers, one set a decimal pattern; a null set is ',' grouping and '.' decimal. */
	public DecimalFormatSymbols[] numberFormat = { null };

	public DateFormatter[] getDateFormats() {
		return formatters(dateFormats);
	}

	public DateFormatter[] getTimeFormats() {
		return formatters(timeFormats);
	}

	public DateFormatter[] getTimestampFormats() {
		return formatters(timestampFormats);
	}

	/** Separates the alternative patterns of one property value: "yyyy-MM-dd__or__dd/MM/yyyy". */
	public static final String SEPARATOR = "__or__";

	/**
	 * Reads the formats from the connection properties: locale, dateFormat, timeFormat,
	 * timestampFormat and decimalFormat (alternatives joined by SEPARATOR), and the one-character
	 * decimalSeparator and groupingSeparator, which apply to every decimal pattern.
	 */
	public void loadProperties(Properties properties) {
		String s = properties.getProperty("locale");
		if (s != null && s.length() > 1)
			locale = ValueConverter.toLocale(s);
		dateFormats = patterns(properties.getProperty("dateFormat"), dateFormats);
		timeFormats = patterns(properties.getProperty("timeFormat"), timeFormats);
		timestampFormats = patterns(properties.getProperty("timestampFormat"), timestampFormats);
		s = properties.getProperty("decimalFormat");
		if (s != null && s.length() > 0)
			decimalFormats = s.split(java.util.regex.Pattern.quote(SEPARATOR));
		String decimal = properties.getProperty("decimalSeparator");
		String grouping = properties.getProperty("groupingSeparator");
		boolean hasDecimal = decimal != null && decimal.length() == 1;
		boolean hasGrouping = grouping != null && grouping.length() == 1;
		if (hasDecimal || hasGrouping) {
			numberFormat = new DecimalFormatSymbols[decimalFormats.length];
			for (int i = 0; i < numberFormat.length; i++) {
				numberFormat[i] = locale == null ? new DecimalFormatSymbols() : new DecimalFormatSymbols(locale);
				if (hasDecimal)
					numberFormat[i].setDecimalSeparator(decimal.charAt(0));
				if (hasGrouping)
					numberFormat[i].setGroupingSeparator(grouping.charAt(0));
			}
		}
	}

	/** The alternatives of a pattern property of two characters or more; the old ones where it has none. */
	private static String[] patterns(String value, String[] old) {
		return value == null || value.length() < 2 ? old : value.split(java.util.regex.Pattern.quote(SEPARATOR));
	}

	/** A formatter a pattern, null where the pattern is. */
	private DateFormatter[] formatters(String[] patterns) {
		DateFormatter[] formatters = new DateFormatter[patterns.length];
		for (int i = 0; i < patterns.length; i++)
			formatters[i] = patterns[i] == null ? null : DateFormatter.create(patterns[i], locale, null);
		return formatters;
	}
}
