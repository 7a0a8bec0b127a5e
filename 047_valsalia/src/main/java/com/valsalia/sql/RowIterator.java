package com.valsalia.sql;

/**
 * The rows of a table cursor in turn (AbstractTableCursor.createRowIterator), with the size and
 * decimal digits of the cursor's _rowid_ column that numbers them. Written from
 * AbstractTableCursor.
 */
public class RowIterator {
	protected final AbstractTableCursor cursor;
	protected final int rowIdSize;
	protected final int rowIdDecimalDigits;

	public RowIterator(AbstractTableCursor cursor, int rowIdSize, int rowIdDecimalDigits) {
		this.cursor = cursor;
		this.rowIdSize = rowIdSize;
		this.rowIdDecimalDigits = rowIdDecimalDigits;
	}
}
