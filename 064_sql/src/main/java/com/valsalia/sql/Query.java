package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The result of a query as a source of rows: cursors over it, moving from row to row, and the
 * values of the row a cursor is on.
 */
public abstract class Query {
	public abstract RowCursor openCursor(int tables) throws SQLException;

	public abstract int getStartRow() throws SQLException;

	/** The position direction steps after position. */
	public abstract int nextRow(int position, int direction) throws SQLException;

	/** Moves the cursor onto the row at position; false past the end. */
	public abstract boolean advance(DbConnection connection, int position, RowCursor cursor, int count, int flags)
			throws SQLException;

	public abstract int getRowId(int position) throws SQLException;

	public abstract Object[] getValues(RowCursor cursor) throws SQLException;

	public abstract int findColumn(String name) throws SQLException;
}
