/*
 * Plain holder of public arrays for key columns: positions, values, a matrix, names and types; it
 * has no behavior.
 */
package com.valsalia.sql;

public class KeyColumnInfo {
	public int[] positions;
	public Object[] values;
	public int[][] matrix;
	public String[] names;
	public int []types;
}
