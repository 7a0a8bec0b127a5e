package com.valsalia.cursor;

import java.sql.SQLException;

/**
 * A cursor over a list of row keys, addressed by position as AbstractRowSelection moves it.
 */
public interface RowCursor {
	/** Number of rows. */
	int rowCount();

	void beforeFirst() throws SQLException;

	void afterLast() throws SQLException;

	/** Current row, from 1; 0 before the first. */
	int getRow() throws SQLException;

	/** Moves by a signed offset; false when it leaves the rows. */
	boolean relative(int rows) throws SQLException;

	/** The current row's key bytes. */
	byte[] getBytes() throws SQLException;

	/** The current row's key as an int (a row number). */
	int getInt() throws SQLException;
}
