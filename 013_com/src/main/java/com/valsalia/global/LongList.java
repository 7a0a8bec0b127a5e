package com.valsalia.global;

/**
 * A growable list of longs.
 */
public class LongList {
    private long[] values;
    private int size;

    public LongList(int capacity) {
        values = new long[Math.max(capacity, 1)];
    }

    public synchronized void add(long value) {
        if (size == values.length) {
            long[] grown = new long[values.length * 2];
            System.arraycopy(values, 0, grown, 0, size);
            values = grown;
        }
        values[size++] = value;
    }

    public synchronized long get(int index) {
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return values[index];
    }

    public synchronized void set(int index, long value) {
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        values[index] = value;
    }

    public synchronized int size() {
        return size;
    }

    /** Cuts the list down to, or fills it with zeros up to, size values. */
    public synchronized void setSize(int newSize) {
        while (size < newSize) {
            add(0L);
        }
        size = newSize;
    }
}
