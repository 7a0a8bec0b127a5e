package com.valsalia.expression;

import com.valsalia.aggregate.ExpressionUtil;

import java.sql.SQLException;

/**
 * A comparison a query's condition is made of, as AbstractRowCursor plans index lookups and reads
 * rows with it (a table's RecordMatcher is one): its two sides can be swapped so that the indexed
 * column is on the left; and the value of a condition's operand (one expression, or a range's or
 * list's array of them, each evaluated) that keys a partial result. Written from AbstractRowCursor.
 */
public abstract class Expression {
	/** Puts the right side on the left and the left on the right, the operator mirrored. */
	public abstract void swapSides();

	/** The operand's value, an array's values each evaluated (a range, 1078, or a list, 1081). */
	public static Object evaluate(int type, Object operand, int mode, String charset) throws SQLException {
		if (!(operand instanceof Object[]))
			return ExpressionUtil.evaluate(operand, mode, charset);
		Object[] operands = (Object[]) operand;
		Object[] values = new Object[operands.length];
		for (int i = 0; i < operands.length; i++)
			values[i] = ExpressionUtil.evaluate(operands[i], mode, charset);
		return values;
	}
}
