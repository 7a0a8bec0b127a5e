package com.valsalia.sql;

import com.dorlafen.sql.Column;

/**
 * Finds a column by the number it was given (its column index), as the Word tables give their synthetic columns
 * numbers above 10000 that differ from their places in the array.
 */
public final class ColumnIndexes {

	private ColumnIndexes() {
	}

	/** The place in the array of the column numbered so, or -1 where none is. */
	public static int lookup(Column[] columns, int columnIndex) {
		for (int i = 0; i < columns.length; i++)
			if (columns[i].getColumnIndex() == columnIndex)
				return i;
		return -1;
	}
}
