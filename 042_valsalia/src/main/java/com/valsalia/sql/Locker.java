package com.valsalia.sql;

/**
 * What holds a result's place among a table's records: the number of blocks it buffers, the
 * columns of a record, and whether the lock-flag pseudo-column was asked for. Written from its
 * callers (AbstractTable pools record buffers by blockCount and columnCount and clears them
 * first; AbstractResultSet marks lockFlagRequested).
 */
public abstract class Locker {
	protected int blockCount;
	protected int columnCount;
	public boolean lockFlagRequested;

	protected Locker(int blockCount, int columnCount) {
		this.blockCount = blockCount;
		this.columnCount = columnCount;
	}

	/** Empties the holder before it is kept for reuse. */
	protected void clear() {
		lockFlagRequested = false;
	}
}
