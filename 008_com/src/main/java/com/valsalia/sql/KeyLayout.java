package com.valsalia.sql;

/**
 * Where each part of an index key lies in the key's bytes, and whether it sorts descending.
 */
public class KeyLayout {

	public boolean[] descending;

	public int[] offsets;

	public int[] lengths;

	public KeyLayout(boolean[] descending, int[] offsets, int[] lengths) {
		this.descending = descending;
		this.offsets = offsets;
		this.lengths = lengths;
	}
}
