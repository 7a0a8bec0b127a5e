package com.valsalia.sql;

/**
 * An index search: for each key column its operator, its operand, and the operand's value in the
 * bytes that the index stores.
 */
public class Condition extends KeyCondition {
	public final int[] operators;
	public final int[] columnIndexes;
	public final Object[] operands;
	public byte[][][] valueBytes;

	public Condition(int[] operators, int[] columnIndexes, Object[] operands) {
		this.operators = operators;
		this.columnIndexes = columnIndexes;
		this.operands = operands;
		this.valueBytes = new byte[columnIndexes.length][][];
	}
}
