package com.valsalia.sql;

/**
 * A table session's buffer of rows read by their keys (missing from the first commit, written from
 * ExcelSession, which pools them by rows, columns and options and fills them through readRows,
 * StatementCursor and RowFilterScan): each row's key (its record number's bytes) beside the grid's
 * values, how many rows a read fetched, the row the cursor stands on, the table row the buffer
 * starts at, a flag a pending change sets, which StatementCursor clears once the change is
 * written, and the session options it was made under.
 */
public class CursorBuffer extends ResultGrid {
	public int options;
	public byte[][] rows;
	public int count;
	public int position;
	public int firstRow;
	public int flag;

	public CursorBuffer(int rowCount, int columnCount, int options) {
		super(rowCount, columnCount);
		this.options = options;
		this.rows = new byte[rowCount][];
	}

	/** Stands the cursor on a buffer row and notes the table row the buffer starts at. */
	public void setRange(int position, int firstRow) {
		this.position = position;
		this.firstRow = firstRow;
	}

	/** A buffer row's values, as RowFilterScan puts a changed record's data in its place. */
	public void setValue(int row, Object data) {
		values[row] = (Object[]) data;
	}
}
