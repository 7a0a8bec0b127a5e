package com.valsalia.collection;

import com.dorlafen.global.LongHashMap;

/**
 * A map from long keys to long values, as LongIntMap maps them to ints: Long.MIN_VALUE means absent (BufferedResultSet
 * maps a removed temporary row id to the id recorded when the row was stored).
 */
public class LongLongMap {

	private final LongHashMap map;

	public LongLongMap(int initialCapacity) {
		map = new LongHashMap(initialCapacity);
	}

	public void put(long key, long value) {
		map.put(key, Long.valueOf(value));
	}

	/** The value of the key; Long.MIN_VALUE where it has none. */
	public long get(long key) {
		Object value = map.get(key);
		return value == null ? Long.MIN_VALUE : ((Long) value).longValue();
	}
}
