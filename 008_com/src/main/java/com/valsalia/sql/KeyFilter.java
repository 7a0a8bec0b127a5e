package com.valsalia.sql;

/**
 * The predicates a key is tested against, one a key part: the column of the part, its operator,
 * the sorted key bytes it compares with and its value.
 */
public class KeyFilter {

	public int[] keyIndexes;

	public int[] operators;

	public byte[][][] keys;

	public Object[] values;

	public KeyFilter(int[] keyIndexes, int[] operators, byte[][][] keys, Object[] values) {
		this.keyIndexes = keyIndexes;
		this.operators = operators;
		this.keys = keys;
		this.values = values;
	}
}
