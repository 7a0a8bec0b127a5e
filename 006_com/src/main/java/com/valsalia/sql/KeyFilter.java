package com.valsalia.sql;

/**
 * The conditions on an index key's parts, as ColumnCondition.evaluateRow checks them in order:
 * for each part the column it tests, its operator, its sorted key bytes and its operand.
 */
public class KeyFilter {
	public int[] columnIndexes;
	public int[] operators;
	public byte[][][] keyValues;
	public Object[] operands;
}
