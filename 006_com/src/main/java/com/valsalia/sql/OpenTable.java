package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A table opened for reading row by row through a filter: whether it is closed, its name, moving
 * to its next row that passes the filter, and a column's value in that row.
 */
public interface OpenTable {

	public boolean isClosed();

	public String getName();

	public boolean advance(BinaryContent filter) throws SQLException;

	public Object readValue(BinaryContent filter, ColumnFactory column, int sqlType, String charset) throws SQLException;
}
