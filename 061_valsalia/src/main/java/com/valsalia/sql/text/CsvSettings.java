package com.valsalia.sql.text;

/**
 * The format of a text table: field separator, quote character, line end, comment lines at the
 * top, header row, and how the files are read. Written from its callers: TextDatabase builds it
 * from the connection's properties; the text tables and files read it.
 */
class CsvSettings {

	/** The field separator of a CSV file: a comma. */
	static final byte[] DEFAULT_FORMAT = new byte[] { ',' };

	byte[] separator;

	/** The quote character, or null when values are not quoted. */
	Byte quoter;

	byte[] eol;

	/** The comment lines at the top of a file, each ended by eol, or null. */
	String commentText;

	int commentCount;

	/** The first row holds the column names. */
	boolean header;

	boolean soloMode;

	boolean readOnlyMode;

	/** Rows sampled for the column types: 0 all, negative none. */
	int maxScanRows;

	/** Lines scanned for the column count: 0 all; a negative value is the count itself. */
	int maxScanRows4ColumnCount;

	/** A value that doesn't fit its column's type is read as null with a warning. */
	boolean ignoreDirtyData;

	/** A text value with characters not allowed in XML is dropped with a warning. */
	boolean ignoreDirtyXml;

	/** The column count of a table whose file is empty. */
	int emptyColumnCount;

	boolean lobByReference;

	/** The columns are given, so the data is not sampled for their types. */
	boolean fixedStructure;

	/** Sampling all rows also measures the columns' widths. */
	boolean detectWidths;

	/** Rows are indexed while the file is read; a copy may clear it. */
	boolean indexed = true;

	int indexRows;

	CsvSettings(byte[] separator, Byte quoter, byte[] eol, String commentText, int commentCount,
			boolean header, boolean soloMode, boolean readOnlyMode, int maxScanRows,
			int maxScanRows4ColumnCount, boolean ignoreDirtyData, boolean ignoreDirtyXml) {
		this.separator = separator;
		this.quoter = quoter;
		this.eol = eol;
		this.commentText = commentText;
		this.commentCount = commentCount;
		this.header = header;
		this.soloMode = soloMode;
		this.readOnlyMode = readOnlyMode;
		this.maxScanRows = maxScanRows;
		this.maxScanRows4ColumnCount = maxScanRows4ColumnCount;
		this.ignoreDirtyData = ignoreDirtyData;
		this.ignoreDirtyXml = ignoreDirtyXml;
	}

	CsvSettings(CsvSettings other) {
		this(other.separator, other.quoter, other.eol, other.commentText, other.commentCount,
				other.header, other.soloMode, other.readOnlyMode, other.maxScanRows,
				other.maxScanRows4ColumnCount, other.ignoreDirtyData, other.ignoreDirtyXml);
		this.emptyColumnCount = other.emptyColumnCount;
		this.lobByReference = other.lobByReference;
		this.fixedStructure = other.fixedStructure;
		this.detectWidths = other.detectWidths;
		this.indexed = other.indexed;
		this.indexRows = other.indexRows;
	}

	/** Whether a value holding the byte must be quoted: a byte of a line end. */
	boolean needsQuote(byte ch) {
		if (ch == '\r' || ch == '\n') {
			return true;
		}
		for (int i = 0; eol != null && i < eol.length; i++) {
			if (eol[i] == ch) {
				return true;
			}
		}
		return false;
	}

	/** Whether the bytes at offset, of which length remain, begin with the separator. */
	boolean startsWithDelimiter(byte[] value, int offset, int length) {
		if (separator == null || separator.length == 0 || length < separator.length) {
			return false;
		}
		for (int i = 0; i < separator.length; i++) {
			if (value[offset + i] != separator[i]) {
				return false;
			}
		}
		return true;
	}

	/** Whether the byte is one of the set's. */
	static boolean contains(byte[] set, byte b) {
		for (int i = 0; set != null && i < set.length; i++) {
			if (set[i] == b) {
				return true;
			}
		}
		return false;
	}

	/** Whether the bytes at offset, of which length remain, begin with the prefix. */
	static boolean startsWith(byte[] prefix, byte[] value, int offset, int length) {
		if (prefix == null || length < prefix.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if (value[offset + i] != prefix[i]) {
				return false;
			}
		}
		return true;
	}
}
