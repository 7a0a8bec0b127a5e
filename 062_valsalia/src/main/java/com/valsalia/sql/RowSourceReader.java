package com.valsalia.sql;

import com.valsalia.global.ValueProvider;

import java.sql.SQLException;

/**
 * What a table's column reads its value through (missing from the first commit, written from
 * ResultColumn, which makes one for a column of a row source and finds the source through it): the
 * row source and the column, whose value the source gives for the row it stands on.
 */
class RowSourceReader implements ValueProvider {
	protected final RowSource rowSource;
	private final ResultColumn column;

	protected RowSourceReader(RowSource rowSource, ResultColumn column) {
		this.rowSource = rowSource;
		this.column = column;
	}

	public Object getValue(int flags, String charset) throws SQLException {
		return rowSource.getValue(column, flags, charset);
	}
}
