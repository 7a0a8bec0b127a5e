package com.valsalia.expression;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;

/**
 * Evaluation of the engine's comparison operators on two values, written from their callers (TableIndex), and an
 * index expression's SQL text (ColumnDef).
 */
public final class Expressions {

	private Expressions() {
	}

	/**
	 * Compares two values under a comparison operator: 1036 equal, 1035 not equal, 1031 greater, 1032 less,
	 * 1033 greater or equal, 1034 less or equal. A null operand gives null (unknown).
	 *
	 * @param type the SQL type the comparison is made in
	 * @param encoding the charset text values are compared in
	 */
	public static Object compare(int operator, Object left, Object right, int type, String encoding)
			throws SQLException {
		if (left == null || right == null)
			return null;
		int cmp = ArrayUtil.compareValues(left, right, encoding);
		switch (operator) {
		case 1036:
			return Boolean.valueOf(cmp == 0);
		case 1035:
			return Boolean.valueOf(cmp != 0);
		case 1031:
			return Boolean.valueOf(cmp > 0);
		case 1032:
			return Boolean.valueOf(cmp < 0);
		case 1033:
			return Boolean.valueOf(cmp >= 0);
		case 1034:
			return Boolean.valueOf(cmp <= 0);
		default:
			throw new SQLException("Unknown comparison operator " + operator);
		}
	}

	/**
	 * An index expression as SQL text: a column by its name, columns combined by an operator as their names joined
	 * by its sign, any other value as literal text.
	 */
	public static String toSqlText(Object value) throws SQLException {
		if (value instanceof ColumnReference)
			return String.valueOf(((ColumnReference) value).name);
		if (value instanceof CompositeExpression)
			return ((CompositeExpression) value).toSqlText();
		return ExpressionUtil.format(value);
	}
}
