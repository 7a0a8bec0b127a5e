package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.TableName;

/**
 * Writes the INSERT statement that fills a table created from a query: one row of literals per
 * source row, text quoted with its quotes doubled.
 */
public final class SqlBuilder {
	private SqlBuilder() {
	}

	/** null when there is no row. */
	public static String buildInsert(TableName table, ObjectList[] rows) {
		if (rows == null || rows.length == 0)
			return null;
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" VALUES ");
		for (int r = 0; r < rows.length; r++) {
			if (r > 0)
				sql.append(',');
			sql.append('(');
			for (int i = 0; i < rows[r].size(); i++) {
				if (i > 0)
					sql.append(',');
				Object v = rows[r].get(i);
				if (v == null)
					sql.append("NULL");
				else if (v instanceof Number || v instanceof Boolean)
					sql.append(v);
				else
					sql.append('\'').append(v.toString().replace("'", "''")).append('\'');
			}
			sql.append(')');
		}
		return sql.toString();
	}
}
