package com.valsalia.sql;

/**
 * A buffer that a statement lends to its table to read rows into: how many rows it takes and how
 * many columns a row has.
 */
public abstract class Callback {
	public int capacity;
	public int columnCount;

	protected Callback(int capacity, int columnCount) {
		this.capacity = capacity;
		this.columnCount = columnCount;
	}

	/** Empties the buffer for its next use. */
	public abstract void clear();
}
