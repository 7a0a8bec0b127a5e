package com.dorlafen.global;

/**
 * Growable list of ints; binarySearch follows java.util.Arrays (a missing key gives
 * -(insertion point) - 1).
 */
public class IntList {
    private int[] values;
    private int size;

    public IntList() {
        this(16);
    }

    public IntList(int capacity) {
        values = new int[Math.max(1, capacity)];
    }

    public void add(int value) {
        insert(size, value);
    }

    public void insert(int index, int value) {
        if (size == values.length) {
            values = java.util.Arrays.copyOf(values, size * 2);
        }
        System.arraycopy(values, index, values, index + 1, size - index);
        values[index] = value;
        size++;
    }

    /** Sorts the values in ascending order. */
    public void sort() {
        java.util.Arrays.sort(values, 0, size);
    }

    public void removeAt(int index) {
        checkIndex(index);
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
    }

    public int get(int index) {
        checkIndex(index);
        return values[index];
    }

    public void set(int index, int value) {
        checkIndex(index);
        values[index] = value;
    }

    public boolean contains(int value) {
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    public int[] toArray() {
        return java.util.Arrays.copyOf(values, size);
    }

    public int size() {
        return size;
    }

    public int binarySearch(int key) {
        return binarySearch(key, 0, size);
    }

    /** Searches count values from index from. */
    public int binarySearch(int key, int from, int count) {
        return java.util.Arrays.binarySearch(values, from, from + count, key);
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(index + " of " + size);
        }
    }
}
