package com.valsalia.global;

/**
 * A set of row numbers a row bitmap can be intersected with (RowBitmap.and).
 */
public interface RowFilter {
	/** Whether the row is in the set. */
	boolean contains(int row);
}
