package com.valsalia.sql;

import com.valsalia.concurrent.OpenOptions;
import java.sql.ResultSet;
import java.sql.SQLException;

class IndexedResult extends CachedRowSet {
	protected int tableIndex;
	protected SubqueryValue source;

	protected IndexedResult(final int table, OpenOptions aOpenOptions) {
		super("", aOpenOptions);
		tableIndex = table;
	}

	protected ResultSet openResultSet() throws SQLException {
		return source.resultSet;
	}

	/**
	 * Must run before openResultSet, which reads the holder chosen here by tableIndex from the
	 * query's FROM tables: the subquery the query's outer context holds at that position
	 * (ResultHolder and QueryContext are in no file: a subquery's result is SubqueryValue.resultSet,
	 * a query's columns QueryBase.values and its outer context fromClause.source).
	 */
	protected void initialize(QueryBase qi, String tableAlias) {
		super.initColumns(qi.values, false, tableAlias);
		source = qi.fromClause.source.children[tableIndex];
	}

	protected void closeCursor(int status) throws SQLException {
		super.closeCursor(status);
	}
}
