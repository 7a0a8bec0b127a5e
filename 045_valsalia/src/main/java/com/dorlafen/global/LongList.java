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

    public void removeAt(int index) {
        get(index);
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
    }

    public void appendAll(LongList other) {
        for (int i = 0; i < other.size; i++) {
            add(other.values[i]);
        }
    }

    public int size() {
        return size;
    }

    /** The ids in this list as a selection that finds each one's position. */
    public BitVector toBitVector() {
        return new BitVector(this);
    }
}
