package com.valsalia.global;

import java.util.BitSet;

/**
 * A set of record numbers from 1 to a size.
 */
public class IntBitSet implements IntCollector {
	private final BitSet bits;

	public IntBitSet(int size) {
		bits = new BitSet(Math.max(size, 1) + 1);
	}

	public void add(int value) {
		bits.set(value);
	}

	public boolean contains(int value) {
		return value >= 0 && bits.get(value);
	}

	public int size() {
		return bits.cardinality();
	}
}
