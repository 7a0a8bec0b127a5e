package com.valsalia.sql;

/**
 * A condition on the key columns of an index: for each column an operator (QueryParams codes) and
 * its value, and the values encoded as the column's field bytes, which the blocks of a file are
 * compared with.
 */
public class ScanCondition {
	/** Columns of the table, one a condition. */
	public int[] columns;
	public int[] operators;
	/** The values: one, two bounds (BETWEEN) or a list (IN) a column. */
	public Object[] values;
	/** The values as field bytes, one array of values a column. */
	public byte[][][] encodedValues;
	/** SQL type of each value. */
	public int[] operandTypes;

	public ScanCondition(int[] operators, int[] columns, Object[] values) {
		this.operators = operators;
		this.columns = columns;
		this.values = values;
		this.encodedValues = new byte[columns.length][][];
		this.operandTypes = new int[columns.length];
	}
}
