package com.valsalia.global;

import java.util.Arrays;

/**
 * An int array that grows as values are appended; values keep their order, duplicates included.
 */
public class AppendingIntArray implements IntSet {

    private int[] values;

    private int size = 0;

    public AppendingIntArray(int capacity) {
        values = new int[Math.max(capacity, 1)];
    }

    public AppendingIntArray(AppendingIntArray copy) {
        values = Arrays.copyOf(copy.values, Math.max(copy.size, 1));
        size = copy.size;
    }

    public int getSize() {
        return size;
    }

    public int get(int i) {
        if (i >= size) throw new ArrayIndexOutOfBoundsException(i);
        return values[i];
    }

    public void add(int v) {
        if (size == values.length) values = Arrays.copyOf(values, size * 2);
        values[size++] = v;
    }

    /** The values in order, in an array of their count. */
    public int[] toArray() {
        return Arrays.copyOf(values, size);
    }

    public boolean contains(int v) {
        for (int i = 0; i < size; i++) {
            if (values[i] == v) return true;
        }
        return false;
    }
}
