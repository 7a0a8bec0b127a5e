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
	private int type = TYPE_FORWARD_ONLY;

	protected ResultSetBase(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getColumnCount() throws SQLException {
		return getMetaData().getColumnCount();
	}

	/** Set by whoever creates it (Subquery asks for TYPE_SCROLL_INSENSITIVE); read back by getType. */
	public void setType(int type) {
		this.type = type;
	}

	public int getType() throws SQLException {
		return type;
	}

	/** A value of the column's type (1-based), whose class gives the column's SQL type (Subquery, TypeUtil.getSqlType). */
	public abstract Object getColumnPrototype(int column) throws SQLException;

	/** The rows: counted to the end when actual, else those known so far. */
	public abstract int countRows(boolean actual) throws SQLException;
}
