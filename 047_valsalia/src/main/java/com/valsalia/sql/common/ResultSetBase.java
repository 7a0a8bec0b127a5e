package com.valsalia.sql.common;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The base of the driver's own result sets (Subquery's and CallInterface's BaseResultSet): the id
 * a statement finds one of its results by (BaseStatement.findResult), the count of its rows, exact
 * or as known so far (AbstractResultTable's row count), and of its columns (Subquery, CallInterface,
 * which also named it columnCount). Written from those callers.
 */
public abstract class ResultSetBase implements ResultSet {
	private final int id;

	protected ResultSetBase(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getColumnCount() throws SQLException {
		return getMetaData().getColumnCount();
	}

	/** The rows: counted to the end when actual, else those known so far. */
	public abstract int countRows(boolean actual) throws SQLException;
}
