/*
 * Cursor that reads the result set of one row buffer chosen by column index. bind must run before
 * getResultSet, since source stays null until then.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

class ResultSetCursor extends BaseCursor {

	protected int columnIndex;
	private RowBuffer source;

	protected ResultSetCursor(int columnIndex) {
		super("");
		this.columnIndex = columnIndex;
	}

	protected ResultSet getResultSet() throws SQLException {
		return source.resultSet;
	}

	protected void bind(IndexedSource idx, String sqlState) {
		super.init(idx.cursorType, false, sqlState);
		// columnIndex picks the buffer from the bound source's index, so it must lie within that
		// buffers array.
		source = idx.index.buffers[columnIndex];
	}

	protected void skip(int rows) throws SQLException {
	}

}
