/*
 * Holds parallel per-column arrays; swapFirstTwo exchanges entries 0 and 1 of values, indexes,
 * names and types only when exactly two values exist, leaving lengths alone.
 */
package com.valsalia.sql;

public class ColumnArrays {

	public int[] lengths;

	public Object[] values;

	public int[][] indexes;

	public String[] names;

	public int[] types;

	public void swapFirstTwo() {
		if (values.length == 2) {
			Object t = values[0];
			values[0] = values[1];
			values[1] = t;
			int[] t2 = indexes[0];
			indexes[0] = indexes[1];
			indexes[1] = t2;
			String t3 = names[0];
			names[0] = names[1];
			names[1] = t3;
			int t4 = types[0];
			types[0] = types[1];
			types[1] = t4;
		}
	}

}
