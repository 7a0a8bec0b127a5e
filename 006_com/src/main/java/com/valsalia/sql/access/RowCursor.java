package com.valsalia.sql.access;

/**
 * Where the values of one row of an Access table lie, as DataPage.loadRow reads its layout: the
 * row bytes, the row's column count (0 when the row is deleted or missing), the variable-column
 * offset table, and for each table column its start, length and null flag; an overflow row's data
 * page and row number.
 */
class RowCursor {
	byte[] data;
	int rowStart;
	int rowLength;
	int columnCount;
	/** The variable columns' offset table, one more than the variable columns. */
	int[] offsets;
	int[] starts;
	int[] lengths;
	boolean[] nulls;
	boolean deleted;
	/** Set when the row layout is to be parsed again from the row bytes. */
	boolean dirty;
	DataPage overflow;
	int overflowFlag;

	RowCursor(TableDefPage table) {
		offsets = new int[table.nullFlagCount + 1];
		starts = new int[table.columnCount];
		lengths = new int[table.columnCount];
		nulls = new boolean[table.columnCount];
	}
}
