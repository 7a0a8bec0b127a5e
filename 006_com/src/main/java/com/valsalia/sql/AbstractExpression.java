package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A named row source the engine reads row by row: a table, a join, a function's rows. The bytes
 * of its current row mark that row; visitors and cursors take them and its row count.
 */
public abstract class AbstractExpression {
	private String name;

	protected AbstractExpression(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract byte[] getBytes() throws SQLException;

	public abstract int getRowCount() throws SQLException;

	/**
	 * The current row's id.
	 */
	public abstract int intValue() throws SQLException;
}
