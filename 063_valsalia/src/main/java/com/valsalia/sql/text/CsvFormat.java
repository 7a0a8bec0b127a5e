/*
 * Holds the settings for reading delimited text: a delimiter byte, an optional quote byte, a
 * comment prefix, a count of header lines, a trim flag, a quoted flag, a blank-line flag, a
 * maximum length, and an enabled flag. The first constructor sets eight of these from its
 * arguments and leaves enabled at true, while the copy constructor also carries enabled across.
 */
package com.valsalia.sql.text;

class CsvFormat {

	static protected final String CSV_INDEX_KEY = "CSVINDEX";
	static protected final String CSI_KEY = "CSI";
	static protected final byte   COMMA_BYTE   = ',';
	static protected final Byte   QUOTE_BYTE   = new Byte((byte)'"');
	static protected final boolean DEFAULT_DISABLED = false;
	protected static final int DEFAULT_SCAN_LENGTH	=20;

	byte  delimiter;
	Byte  quoteChar;
	String  commentPrefix;
	int  headerLines;
	boolean  trimSpaces;
	boolean  quoted;
	boolean  skipBlankLines;
	int  maxLength;
	boolean enabled=true;

	protected CsvFormat(byte delimiter, Byte quote, String commentPrefix,
				int skipLines, boolean trimSpaces, boolean quoted,
				boolean skipBlankLines,int maxLength) {
		this.delimiter = delimiter;
		this.quoteChar = quote;
		this.commentPrefix = commentPrefix;
		// The skipLines argument is stored as headerLines.
		this.headerLines = skipLines;
		this.trimSpaces = trimSpaces;
		this.quoted = quoted;
		this.skipBlankLines = skipBlankLines;
		this.maxLength = maxLength;
	}

	/**
	 * Copy the source object.
	 */
	protected CsvFormat(CsvFormat src) {
		this.delimiter		= src.delimiter;
		this.quoteChar =  src.quoteChar;
		this.commentPrefix = src.commentPrefix;
		this.headerLines = src.headerLines;
		this.trimSpaces = src.trimSpaces;
		this.quoted = src.quoted;
		this.skipBlankLines = src.skipBlankLines;
		this.maxLength = src.maxLength;
		// This constructor copies enabled, which the other constructor cannot set.
		this.enabled = src.enabled;
	}
}
