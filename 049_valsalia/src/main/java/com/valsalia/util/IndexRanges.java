package com.valsalia.util;

import java.util.Arrays;

/**
 * A list of int ranges, each an int[2] {first, last}.
 */
public class IndexRanges {
    private int[][] data;
    private int size;

    public IndexRanges(int capacity) {
        data = new int[Math.max(capacity, 1)][];
    }

    /** A copy of other; the ranges are copied too. */
    public IndexRanges(IndexRanges other) {
        data = new int[Math.max(other.size, 1)][];
        for (int i = 0; i < other.size; i++)
            data[i] = other.data[i].clone();
        size = other.size;
    }

    /** The backing array of ranges; its length is the capacity. */
    public int[][] getData() {
        return data;
    }

    public int size() {
        return size;
    }

    public int[] get(int index) {
        if (index >= size)
            throw new ArrayIndexOutOfBoundsException(index);
        return data[index];
    }

    public void add(int first, int last) {
        if (size == data.length)
            data = Arrays.copyOf(data, size * 2);
        data[size++] = new int[] {first, last};
    }

    public void clear() {
        java.util.Arrays.fill(data, 0, size, null);
        size = 0;
    }

    public void remove(int index) {
        get(index);
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        data[--size] = null;
    }

    /** Sorts the ranges by the given slots (0 first, 1 last), each descending where desc says so. */
    public void sort(final int[] slots, final boolean[] desc) {
        Arrays.sort(data, 0, size, (a, b) -> {
            for (int k = 0; k < slots.length; k++) {
                int r = Integer.compare(a[slots[k]], b[slots[k]]);
                if (r != 0)
                    return desc[k] ? -r : r;
            }
            return 0;
        });
    }
}
