package com.valsalia.sql;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.dorlafen.global.DateFormatter;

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

	/** A formatter a pattern, null where the pattern is. */
	private DateFormatter[] formatters(String[] patterns) {
		DateFormatter[] formatters = new DateFormatter[patterns.length];
		for (int i = 0; i < patterns.length; i++)
			formatters[i] = patterns[i] == null ? null : DateFormatter.create(patterns[i], locale, null);
		return formatters;
	}
}
