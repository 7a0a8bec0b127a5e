package com.valsalia.sql;

/**
 * A row buffer that knows the row number of its current row (position), as CachedCursor moves it
 * over a cached result. Written from CachedCursor.
 */
public class PositionedRowBuffer extends RowBuffer {
	public int position = 0;

	public PositionedRowBuffer(int capacity, int columnCount) {
		super(capacity, columnCount);
	}
}
