package com.dorlafen.global;

import java.util.HashMap;

/**
 * The position of each long in a list, by value.
 */
public class LongIndexMap {
    private final HashMap<Long, Integer> positions;

    public LongIndexMap(int capacity) {
        positions = new HashMap<>(Math.max(16, capacity * 4 / 3 + 1));
    }

    public void put(long value, int position) {
        positions.put(Long.valueOf(value), Integer.valueOf(position));
    }
}
