package com.valsalia.sql.access;

import com.valsalia.concurrent.ConnectionConfig;

/**
 * Where a column keeps its values outside its row: an append-only memo column's history, or a
 * multi-valued column's values, each in rows of a hidden flat table that carry the row's key (the
 * table's MSysComplexColumns row and the flat table's columns, as SharedAccessFile.loadTableInfo
 * reads them and as the sibling release keeps them, 047 loadAppendOnlyInfo).
 */
class AppendOnlyInfo {
	/** The column of the table holding the row's key into the flat table. */
	String targetName;
	/** The column's default value: its value is kept as stored, not written to the flat table. */
	Object sourceRef;
	/** The flat table. */
	String flatTable;
	/** The flat table's column of an append-only value's date, null for a multi-valued column. */
	String dateColumn;
	/** The flat table's column holding the row's key. */
	String keyColumn;
	/** The flat table's auto-number column, the order the values are read in. */
	String orderColumn;
	/** The kind of value (ComplexTypeObjectID): 2000 an attachment, 2005 text. */
	int valueType;
	/** The settings the file was opened with, that its flat table is read and written under. */
	ConnectionConfig config;
}
