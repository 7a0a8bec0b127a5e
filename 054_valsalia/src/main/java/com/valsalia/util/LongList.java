package com.valsalia.util;

/**
 * A growable list of longs.
 */
public class LongList {

    private long[] values;
    private int size;

    public LongList(int capacity) {
        values = new long[Math.max(capacity, 1)];
    }

    public int size() {
        return size;
    }

    public long get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException(index + " >= " + size);
        }
        return values[index];
    }

    public void add(long value) {
        if (size == values.length) {
            values = java.util.Arrays.copyOf(values, size * 2);
        }
        values[size++] = value;
    }
}
