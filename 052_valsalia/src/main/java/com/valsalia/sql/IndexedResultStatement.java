/*
 * Serves a ResultSet chosen by position: bindResultSet copies the cursor context's columns and
 * picks the subquery result at this index, and getResultSet then returns that result's ResultSet.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

class IndexedResultStatement extends ResultSetBase {

	protected int index;

	private SubqueryResult statementRef;

	protected IndexedResultStatement(int index) {
		super("");
		this.index = index;
	}

	/**
	 * Works only after bindResultSet has set statementRef.
	 */
	protected ResultSet getResultSet() throws SQLException {
		return this.statementRef.resultSet;
	}

	protected void bindResultSet(CursorContext cursorContext, String authID) {
		super.setColumns(cursorContext.columns, authID);
		this.statementRef = cursorContext.subqueries.results[this.index];
	}

	protected void closeCursor(int closeOption) throws SQLException {
	}

}
