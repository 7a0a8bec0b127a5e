package com.valsalia.expression;

import com.valsalia.eval.DeferredValue;
import com.valsalia.sql.ExpressionCompiler;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Evaluates bound expressions: a bound column gives its value in the bound record, a constant
 * itself.
 */
public final class Expressions {
	private Expressions() {
	}

	public static Object evaluate(Object expression, int evalMode, String charset) throws SQLException {
		if (expression instanceof ExpressionCompiler.Bound)
			return ((ExpressionCompiler.Bound) expression).evaluate(charset);
		if (DeferredValue.isDeferred(expression))
			return DeferredValue.resolve(expression, 0, charset);
		return expression;
	}

	/** Whether a condition holds: no condition holds, false, null and zero don't. */
	public static boolean evaluateCondition(Object condition, int evalMode, String charset) throws SQLException {
		if (condition == null)
			return true;
		Object value = evaluate(condition, evalMode, charset);
		if (value == null)
			return false;
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value instanceof Number)
			return new BigDecimal(value.toString()).signum() != 0;
		return value.toString().length() > 0;
	}

	public static StringBuffer appendText(StringBuffer buffer, Object expression) {
		return buffer.append(String.valueOf(expression));
	}

	/** The bytes a key of the expression takes; 0 when it can't be told. */
	public static int getKeyLength(Object expression, int minimum) {
		if (expression instanceof ExpressionCompiler.Bound)
			return Math.max(((ExpressionCompiler.Bound) expression).getByteLength(), minimum);
		return 0;
	}
}
