package com.valsalia.global;

/**
 * A growable list of long values, such as the free block offsets of a data file.
 */
public class Sink {

    private long[] values;
    private int count;

    public Sink(int capacity) {
        values = new long[Math.max(capacity, 1)];
    }

    public void add(long v) {
        if (count == values.length)
            values = java.util.Arrays.copyOf(values, count * 2);
        values[count++] = v;
    }

    public long get(int i) {
        if (i >= count)
            throw new IndexOutOfBoundsException(i + " >= " + count);
        return values[i];
    }

    public int size() {
        return count;
    }

    /** Removes and returns the value at i. */
    public long removeAt(int i) {
        long v = get(i);
        System.arraycopy(values, i + 1, values, i, count - i - 1);
        count--;
        return v;
    }
}
