package com.valsalia.sql;

import com.valsalia.global.IntBitSet;

/**
 * Record numbers as a set, for updates that visit each record once.
 */
public class BitRowIdSet implements RowIdSet {
	private final String name;
	private final IntBitSet ids;

	public BitRowIdSet(String name, IntBitSet ids) {
		this.name = name;
		this.ids = ids;
	}

	public String getName() {
		return name;
	}

	public int size() {
		return ids.size();
	}

	public boolean contains(int recordNo) {
		return ids.contains(recordNo);
	}
}
