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

	/** The table column of each key part. */
	public int[] getColumns() {
		int[] columns = new int[index.getKeyCount()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = index.getFieldIndex(i);
		}
		return columns;
	}
}
