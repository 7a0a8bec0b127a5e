package com.valsalia.sql;

import com.valsalia.global.IntBitSet;
import com.valsalia.global.IntSequence;

/**
 * Cached record numbers kept as a bit set: bit n set means record n matched. They are walked in
 * ascending order.
 */
public class BitCacheEntry extends CacheEntry {
	private final IntBitSet bits;
	private IntSequence rows;

	public BitCacheEntry(String key, IntBitSet bits) {
		super(key, 0);
		this.bits = bits;
	}

	private IntSequence rows() {
		if (rows == null) {
			rows = new IntSequence(bits.cardinality());
			bits.forEachSetBit(rows);
		}
		return rows;
	}

	public int size() {
		return bits.cardinality();
	}

	protected int recordAt(int index) {
		return rows().get(index);
	}

	public int getSize() {
		return bits.getWords().length * 4;
	}
}
