package com.valsalia.expression;

import com.valsalia.aggregate.Converter;

import java.sql.SQLException;

/**
 * An operator with the value it applies to (missing from the first commit, written from
 * PivotStatement, which takes a pivot's column values from one, and TypedParamsEncoder, which
 * writes an index's parameters through evaluate): the operator code (1036 =, 1081 IN, whose value
 * is an array that holds the left operand first, null where there is none) and the value.
 */
public class Operation {
	public int operator;
	public Object value;

	public Operation(int operator, Object value) {
		this.operator = operator;
		this.value = value;
	}

	/**
	 * The values an operator compares with: for IN the values of its list (the left operand's slot
	 * left out), for another operator its value, each read as Converter.convert reads it.
	 */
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
