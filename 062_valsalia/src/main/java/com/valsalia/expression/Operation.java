package com.valsalia.expression;

import com.valsalia.aggregate.Converter;

import java.sql.SQLException;

/**
 * What an operator compares with (missing from the first commit, written from PivotStatement,
 * which takes a pivot's column values from its IN list or value, and TypedParamsEncoder, which
 * writes an index's parameters through it): for IN (1081), whose list holds the left operand
 * first, the values of the list, and for another operator its value, each read as
 * Converter.convert reads it.
 */
public final class Operation {
	private Operation() {
	}

	public static Object evaluate(int operator, Object value, int flags, String charset) throws SQLException {
		if (operator == 1081 && value instanceof Object[]) {
			Object[] list = (Object[]) value;
			Object[] values = new Object[list.length - 1];
			for (int i = 1; i < list.length; i++)
				values[i - 1] = Converter.convert(list[i], flags, charset);
			return values;
		}
		return Converter.convert(value, flags, charset);
	}
}
