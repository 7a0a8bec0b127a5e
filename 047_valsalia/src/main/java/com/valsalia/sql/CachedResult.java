package com.valsalia.sql;

/**
 * The rows a condition selects, cached by AbstractRowCursor under its key (cacheRecord,
 * lookupRecord): the hits it had since the last eviction pass, whether it may be cached at all,
 * its size in bytes, and the order (78 as found, 79 reversed) its rows are read in. Written from
 * AbstractRowCursor and AbstractTable.
 */
public abstract class CachedResult {
	public final String key;
	public final int order;
	public int hits;
	public boolean uncacheable;

	protected CachedResult(String key, int order) {
		this.key = key;
		this.order = order;
	}

	/** Number of rows. */
	public abstract int count();

	/** Bytes the rows take in the cache. */
	public abstract int byteSize();

	/** A cursor over the rows, read in the order given. */
	public abstract AbstractRowCursor2 toSelection(int order);
}
