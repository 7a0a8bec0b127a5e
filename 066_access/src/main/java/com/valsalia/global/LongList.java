package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable list of longs.
 */
public class LongList {
    private long[] values;
    private int size;

    public LongList(int capacity) {
        values = new long[Math.max(capacity, 1)];
    }

    public void add(long value) {
        if (size == values.length) {
            values = Arrays.copyOf(values, size * 2);
        }
        values[size++] = value;
    }

    public long get(int index) {
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return values[index];
    }

    public int size() {
        return size;
    }
}
