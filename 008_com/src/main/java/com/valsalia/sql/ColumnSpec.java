package com.valsalia.sql;

import java.util.Locale;

/**
 * The formats a file database reads the text of its typed columns in (WordTypeNode, AbstractTable2):
 * the patterns of dates, times, timestamps and decimals, and the locale they are read in. A column
 * takes them through BaseType.initializeSize.
 */
public class ColumnSpec {

	/** The locale the patterns are read in; null for the default one. */
	public Locale locale = null;

	public String[] dateFormats = { "yyyy-MM-dd" };

	public String[] timeFormats = { "HH:mm:ss" };

	public String[] timestampFormats = { "yyyy-MM-dd HH:mm:ss" };

	/** Decimal patterns; a null one is the locale's own. */
	public String[] decimalFormats = { null };
}
