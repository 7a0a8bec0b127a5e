package com.valsalia.sql;

import com.valsalia.concurrent.OpenOptions;
import java.sql.ResultSet;
import java.sql.SQLException;

class IndexedResult extends CachedRowSet {
	protected int tableIndex;
	protected ResultHolder source;

	protected IndexedResult(final int table, OpenOptions aOpenOptions) {
		super("", aOpenOptions);
		tableIndex = table;
	}

	protected ResultSet openResultSet() throws SQLException {
		return source.resultSet;
	}

	/**
	 * Must run before openResultSet, which reads the holder chosen here by tableIndex from the
	 * query's FROM tables.
	 */
	protected void initialize(QueryContext qi, String tableAlias) {
		super.initColumns(qi.columns, false, tableAlias);
		source = qi.from.tables[tableIndex];
	}

	protected void closeCursor(int status) throws SQLException {
		super.closeCursor(status);
	}
}
