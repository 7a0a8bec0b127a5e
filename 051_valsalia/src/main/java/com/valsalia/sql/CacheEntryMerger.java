package com.valsalia.sql;

import com.valsalia.global.IntSequence;

/**
 * Joins a link of a column chain with an entry already cached for the next column: the records of
 * parent, in parent's order, that child holds too.
 */
public final class CacheEntryMerger {

	private CacheEntryMerger() {
	}

	public static CacheEntry merge(String key, int chainIndex, CacheEntry parent, CacheEntry child) {
		java.util.HashSet<Integer> inChild = new java.util.HashSet<Integer>();
		for (int i = 0; i < child.size(); i++)
			inChild.add(child.recordAt(i));
		IntSequence rows = new IntSequence(Math.min(parent.size(), child.size()));
		for (int i = 0; i < parent.size(); i++) {
			if (inChild.contains(parent.recordAt(i)))
				rows.add(parent.recordAt(i));
		}
		return new RowCacheEntry(key, rows, parent.tableRef);
	}
}
