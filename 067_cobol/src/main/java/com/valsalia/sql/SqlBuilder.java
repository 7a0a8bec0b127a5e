package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * Writes the INSERT statement that fills a table created from a query, one row at a time: the
 * values are bound as parameters.
 */
public final class SqlBuilder {
	private SqlBuilder() {
	}

	public static String buildInsert(TableName table, int columnCount) {
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" VALUES (");
		for (int i = 0; i < columnCount; i++)
			sql.append(i > 0 ? ",?" : "?");
		return sql.append(')').toString();
	}
}
