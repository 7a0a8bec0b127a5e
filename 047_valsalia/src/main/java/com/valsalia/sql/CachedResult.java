package com.valsalia.sql;

/**
 * The rows a condition selects, cached by AbstractRowCursor under its key (cacheRecord,
 * lookupRecord): the hits it had since the last eviction pass, whether it may be cached at all,
 * whether a special plan (a row number or row id condition) made it, its size in bytes, the order
 * (78 as found, 79 reversed) its rows are read in, and a walk over its rows (reset, next,
 * current). Written from AbstractRowCursor and AbstractTable.
 */
public abstract class CachedResult {
	public final String key;
	public final int order;
	public int hits;
	public boolean uncacheable;
	public boolean specialPlan;

	protected CachedResult(String key, int order) {
		this.key = key;
		this.order = order;
	}

	/** Number of rows. */
	public abstract int count();

	/** Number of rows, as AbstractTable names it. */
	public int size() {
		return count();
	}

	/** Starts the walk before the first row. */
	public abstract void reset();

	/** Moves to the next row; false past the last. */
	public abstract boolean next();

	/** The row number the walk is at. */
	public abstract int current();

	/** Bytes the rows take in the cache. */
	public abstract int byteSize();

	/** A cursor over the rows, read in the order given. */
	public abstract AbstractRowSelection toSelection(int order);
}
