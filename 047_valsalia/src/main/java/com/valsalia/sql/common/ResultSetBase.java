package com.valsalia.sql.common;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The base of the driver's own result sets: the id a statement finds one of its results by
 * (BaseStatement.findResult) and the count of its rows, exact or as known so far
 * (AbstractResultTable's row count). Written from those callers.
 */
public abstract class ResultSetBase implements ResultSet {
	private final int id;

	protected ResultSetBase(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** The rows: counted to the end when actual, else those known so far. */
	public abstract int countRows(boolean actual) throws SQLException;
}
