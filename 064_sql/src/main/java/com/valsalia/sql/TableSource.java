package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A source of rows read one after the other, with columns: the indexes bound to it and the
 * temporary indexes built on it.
 */
public abstract class TableSource {
	public ResultFetcher fetcher;
	public IndexRegistry tempIndexes;

	public abstract int getColumnCount() throws SQLException;

	public abstract ColumnInfo getColumn(int i) throws SQLException;

	public abstract int getRowCount(boolean strict) throws SQLException;

	public abstract void rewind() throws SQLException;

	/** Moves count rows on; false past the end. */
	public abstract boolean moveNext(int count) throws SQLException;

	public abstract Object getValue(ColumnInfo column, int mode, String name) throws SQLException;
}
