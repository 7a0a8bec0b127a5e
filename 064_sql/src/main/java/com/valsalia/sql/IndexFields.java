package com.valsalia.sql;

/**
 * The columns of an index: the index and how many fields its records have.
 */
public class IndexFields {
	public final KeyIndex index;
	public final int fieldCount;

	public IndexFields(KeyIndex index, int fieldCount) {
		this.index = index;
		this.fieldCount = fieldCount;
	}
}
