package com.valsalia.expr;

import com.valsalia.sql.SqlUtil;

import java.sql.SQLException;

/**
 * An expression of a statement (a column, a value, a condition), evaluated against the current
 * values of the columns it names.
 */
public abstract class Expression {
	public abstract Object evaluate(int mode, String charset) throws SQLException;

	/**
	 * The expression of a condition: an expression tree is taken as it is; text is given to the SQL
	 * parser.
	 */
	public static Object parse(Object expression, Object parameters, int mode, String charset) throws SQLException {
		if (expression == null || expression instanceof Expression) {
			return expression;
		}
		return SqlUtil.parse(1, expression.toString(), mode, charset);
	}
}
