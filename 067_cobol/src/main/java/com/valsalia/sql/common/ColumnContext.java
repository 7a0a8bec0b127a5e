package com.valsalia.sql.common;

/**
 * The table whose columns an expression or a column reader reads.
 */
public class ColumnContext {
	protected final String tableName;

	public ColumnContext(String tableName) {
		this.tableName = tableName;
	}
}
