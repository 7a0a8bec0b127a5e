package com.valsalia.global;

/**
 * A set of long values, each kept with the position it was listed at.
 */
public class SparseBits {
    private final LongHashtable positions;

    public SparseBits(int capacity) {
        positions = new LongHashtable(Math.max(capacity, 1));
    }

    public void put(long value, int position) {
        positions.put(value, Integer.valueOf(position));
    }
}
