package com.valsalia.expr;

import com.valsalia.sql.QueryParams;

import java.sql.SQLException;

/**
 * Evaluates expressions and conditions; a value that is no expression is its own value.
 */
public final class Evaluator {
	private Evaluator() {
	}

	public static Object evaluate(Object expression, int mode, String charset) throws SQLException {
		return expression instanceof Expression ? ((Expression) expression).evaluate(mode, charset) : expression;
	}

	/**
	 * Whether a condition holds for the current row: a condition of a query (QueryParams) or an
	 * expression that gives TRUE. No condition holds for every row.
	 */
	public static boolean isTrue(Object condition, int mode, String charset) throws SQLException {
		if (condition instanceof QueryParams) {
			condition = ((QueryParams) condition).expression;
		}
		if (condition == null) {
			return true;
		}
		return Boolean.TRUE.equals(evaluate(condition, mode, charset));
	}

	/** The expression in the form that is evaluated: a name becomes the column it names. */
	public static Object compile(Object expression) {
		return expression instanceof String ? new Identifier((String) expression) : expression;
	}
}
