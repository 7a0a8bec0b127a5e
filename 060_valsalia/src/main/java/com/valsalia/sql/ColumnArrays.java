/*
 * Parallel column arrays. swapEntries exchanges entries 0 and 1 of values, ranges, names and types
 * only when values has exactly two elements, leaving indexes untouched.
 */
package com.valsalia.sql;

public class ColumnArrays {

	public int[] indexes;
	public Object[] values;
	public int[][] ranges;
	public String[] names;
	public int[] types;

	public void swapEntries() {
		if (values.length == 2) {
			Object v = values[0];
			values[0] = values[1];
			values[1] = v;
			
			int[] r = ranges[0];
			ranges[0] = ranges[1];
			ranges[1] = r;
			
			String n = names[0];
			names[0] = names[1];
			names[1] = n;
			
			int t = types[0];
			types[0] = types[1];
			types[1] = t;
		}
	}
}
