package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The current row of a table: its record number, its deletion mark and its column values.
 */
public interface RowInterface {
	long RECNO();

	boolean deleted() throws SQLException;

	/**
	 * The value of column in the current row; mode tells how text is returned (601 for a String,
	 * 602 for the raw bytes of a CHAR column).
	 */
	Object getValue(ColumnMetaData column, int mode) throws SQLException;
}
