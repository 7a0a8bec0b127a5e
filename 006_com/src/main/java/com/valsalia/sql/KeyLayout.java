package com.valsalia.sql;

/**
 * Where each part of an index key lies in the key's bytes, as ColumnCondition.evaluateSearchAt
 * reads it: the part's offset, its byte length and whether it sorts descending.
 */
public class KeyLayout {
	public int[] offsets;
	public int[] lengths;
	public boolean[] descending;
}
