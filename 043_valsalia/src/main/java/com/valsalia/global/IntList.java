package com.valsalia.global;

import java.util.Arrays;

/**
 * A growing list of ints: block numbers of an index scan, positions of key fields.
 */
public class IntList {
    private int[] items;
    private int size;

    public IntList(int capacity) {
        items = new int[Math.max(capacity, 1)];
    }

    public void add(int value) {
        if (size == items.length)
            items = Arrays.copyOf(items, size * 2);
        items[size++] = value;
    }

    public int get(int index) {
        if (index >= size)
            throw new IndexOutOfBoundsException(index + " >= " + size);
        return items[index];
    }

    public int size() {
        return size;
    }

    /** The first position of value, or -1. */
    public int indexOf(int value) {
        for (int i = 0; i < size; i++)
            if (items[i] == value)
                return i;
        return -1;
    }

    public void sort() {
        Arrays.sort(items, 0, size);
    }

    public int[] toArray() {
        return Arrays.copyOf(items, size);
    }
}
