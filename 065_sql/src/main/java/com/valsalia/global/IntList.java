package com.valsalia.global;

/**
 * A growing list of ints, as the index walks collect record numbers.
 */
public class IntList {
    private int[] values;
    private int size;

    public IntList(int capacity) {
        values = new int[Math.max(capacity, 1)];
    }

    public void add(int value) {
        if (size == values.length)
            values = java.util.Arrays.copyOf(values, size * 2);
        values[size++] = value;
    }

    public int get(int index) {
        if (index >= size)
            throw new IndexOutOfBoundsException("Index " + index + " of " + size);
        return values[index];
    }

    public int size() {
        return size;
    }

    public boolean contains(int value) {
        for (int i = 0; i < size; i++)
            if (values[i] == value)
                return true;
        return false;
    }

    /**
     * Reverses the order of the values, as a descending index lists them.
     */
    public void reverseOrder() {
        for (int i = 0, j = size - 1; i < j; i++, j--) {
            int t = values[i];
            values[i] = values[j];
            values[j] = t;
        }
    }
}
