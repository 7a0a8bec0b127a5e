package com.valsalia.b;

/**
 * A growable list of longs.
 */
public class LongList {
    private long[] values;
    private int size;

    public LongList(int capacity) {
        values = new long[Math.max(capacity, 8)];
    }

    public synchronized void add(long v) {
        if (size == values.length) {
            long[] n = new long[size * 2];
            System.arraycopy(values, 0, n, 0, size);
            values = n;
        }
        values[size++] = v;
    }

    public synchronized long get(int i) {
        if (i < 0 || i >= size)
            throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + size);
        return values[i];
    }

    public synchronized int size() {
        return size;
    }

    /** Cuts the list to newSize entries (a larger size is not grown into). */
    public synchronized void setSize(int newSize) {
        if (newSize < size)
            size = Math.max(newSize, 0);
    }
}
