package com.valsalia.sql.common;

import java.sql.JDBCType;
import java.sql.SQLException;

/**
 * Names of the JDBC column types. Written from its callers (TypedColumn.toString).
 */
public final class SqlTypes {
	private SqlTypes() {
	}

	/**
	 * The name of a java.sql.Types code, e.g. "VARCHAR". An unknown code is an SQLException.
	 * The name depends on the code alone; extended is passed by the callers but changes nothing here.
	 */
	public static String typeName(int sqlType, boolean extended) throws SQLException {
		String name;
		try {
			name = JDBCType.valueOf(sqlType).getName();
		} catch (IllegalArgumentException e) {
			throw new SQLException("Unknown SQL type: " + sqlType, e);
		}
		return name;
	}
}
