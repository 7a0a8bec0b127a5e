/*
 * Holds the settings and scan state for reading one delimited text table. These are the names of
 * its hidden option columns, the separator, quote, line-end and comment strings, number symbols,
 * the column array and record counters.
 */
package com.valsalia.sql.text;

import java.text.DecimalFormatSymbols;

class CsvContext {

	static final String STUFFED_COLUMN_PROP = "_StuffedColumn";

	static final String CSV_SEPARATOR_PROP = "_CSV_Separator";

	static final String CSV_EOL_PROP = "_CSV_EOL";

	static final String CSV_QUOTER_PROP = "_CSV_Quoter";

	static final String CSV_COMMENT_PROP = "_CSV_Comment";

	static final String CSV_COLUMN_COUNT_EMPTY_PROP = "_CSV_ColumnCount4EmptyFile";

	static final String CSV_HEADER_PROP = "_CSV_Header";

	String separator = null;

	String quoter = null;

	String eol = null;

	String comment = null;

	DecimalFormatSymbols formatSymbols = null;

	TextColumn[] columns;

	boolean headerRead;

	boolean trimSpaces;

	int recordStart;

	int fieldCount;

	int eolLength;

	CsvFormat owner;

	/**
	 * Fills the separator, quoter, line-end and comment strings from the database's date, time,
	 * timestamp and decimal format getters, in that order, and keeps the given format as owner.
	 */
	CsvContext(CsvFormat source, CsvDatabase database) {
		this.owner = source;
		separator = database.getDateFormat();
		quoter = database.getTimeFormat();
		eol = database.getTimestampFormat();
		comment = database.getDecimalFormat();
		formatSymbols = database.getDecimalFormatSymbols();
	}

}
