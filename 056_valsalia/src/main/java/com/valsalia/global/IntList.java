package com.valsalia.global;

/**
 * A growing list of ints: an index's column numbers, null flag offsets and key offsets, set by
 * position as its columns are located.
 */
public class IntList {

    private int[] values = new int[8];
    private int count;

    public void add(int value) {
        set(count, value);
    }

    /** Sets the value at index; an index at or past the end grows the list to it. */
    public void set(int index, int value) {
        if (index >= values.length) {
            values = java.util.Arrays.copyOf(values, Math.max(index + 1, values.length * 2));
        }
        values[index] = value;
        if (index >= count) {
            count = index + 1;
        }
    }

    public int get(int index) {
        if (index >= count) {
            throw new IndexOutOfBoundsException(index + " of " + count);
        }
        return values[index];
    }

    public int size() {
        return count;
    }

    public int[] toArray() {
        return java.util.Arrays.copyOf(values, count);
    }
}
