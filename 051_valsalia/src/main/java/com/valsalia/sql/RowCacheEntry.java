package com.valsalia.sql;

import com.valsalia.global.IntSequence;

/**
 * Cached record numbers in the order they were found.
 */
public class RowCacheEntry extends CacheEntry {
	private final IntSequence rows;

	public RowCacheEntry(String key, IntSequence rows, int tableRef) {
		super(key, tableRef);
		this.rows = rows;
	}

	/** An entry that matches no record. */
	public static RowCacheEntry of(String key) {
		return new RowCacheEntry(key, new IntSequence(0), 0);
	}

	public int size() {
		return rows.size();
	}

	protected int recordAt(int index) {
		return rows.get(index);
	}

	public int getSize() {
		return rows.size() * 4;
	}
}
