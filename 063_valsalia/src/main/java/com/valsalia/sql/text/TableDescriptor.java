/*
 * Holds a table's column codecs, counts, stuffed-column and header or comment flags, and its
 * CsvFormat; the static strings name hidden columns, two of which SchemaIni's generated statements
 * add.
 */
package com.valsalia.sql.text;

class TableDescriptor {
	ColumnCodec[] columns;
	int  columnCount;
	int  maxColumnWidth;
	int  stuffedColumnIndex;
	boolean hasStuffedColumn;
	boolean hasCsvHeader;
	boolean hasComment;
	CsvFormat csvFormat;

	static final String  STUFFED_COLUMN_KEY
										 = "_StuffedColumn";
	static final String CSV_SEPARATOR_KEY = "_CSV_Separator";
	static final String CSV_QUOTER_KEY = "_CSV_Quoter";
	static final String CSV_COMMENT_KEY = "_CSV_Comment";
	static final String CSV_HEADER_KEY = "_CSV_Header";


	TableDescriptor(CsvFormat csvFormat){
		this.csvFormat = csvFormat;
	}
}
