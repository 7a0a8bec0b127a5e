package com.valsalia.expression;

/**
 * Values of expressions as a column takes them.
 */
public final class ValueCast {
	private ValueCast() {
	}

	/** The value of operand: a named expression's name stands for itself, other values are kept. */
	public static Object toColumnValue(Object operand, int type, String encoding) {
		return operand;
	}
}
