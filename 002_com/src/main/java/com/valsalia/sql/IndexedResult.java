package com.valsalia.sql;

import com.valsalia.concurrent.OpenOptions;
import java.sql.ResultSet;
import java.sql.SQLException;

class IndexedResult extends ResultSource {
	protected int tableIndex;
	protected ResultHolder source;

	protected IndexedResult(final int table, OpenOptions aOpenOptions) {
		super("", aOpenOptions);
		tableIndex = table;
	}

	protected ResultSet getResultSet() throws SQLException {
		return source.resultSet;
	}

	/**
	 * Must run before getResultSet, which reads the holder chosen here by tableIndex from the
	 * query's FROM tables.
	 */
	protected void initialize(QueryContext qi, String tableAlias) {
		super.setColumns(qi.columns, false, tableAlias);
		source = qi.from.tables[tableIndex];
	}

	protected void cancel(int status) throws SQLException {
		super.cancel(status);
	}
}
