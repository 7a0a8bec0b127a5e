package com.dorlafen.global;

/**
 * Growable list of longs.
 */
public class LongList {
    private long[] values;
    private int size;

    public LongList() {
        this(16);
    }

    public LongList(long capacity) {
        values = new long[(int) Math.max(1, capacity)];
    }

    public void add(long value) {
        if (size == values.length) {
            values = java.util.Arrays.copyOf(values, size * 2);
        }
        values[size++] = value;
    }

    public long get(long index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException(index + " >= " + size);
        }
        return values[(int) index];
    }

    public int size() {
        return size;
    }
}
