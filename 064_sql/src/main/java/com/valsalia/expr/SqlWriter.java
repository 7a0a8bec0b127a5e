package com.valsalia.expr;

/**
 * The SQL text of an expression.
 */
public final class SqlWriter {
	private SqlWriter() {
	}

	public static void append(StringBuffer sql, Object expression) {
		sql.append(toSql(expression));
	}

	public static String toSql(Object expression) {
		return String.valueOf(expression);
	}
}
