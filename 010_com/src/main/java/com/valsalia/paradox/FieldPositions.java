package com.valsalia.paradox;

/**
 * The start and stop offsets of the fields of a record, in the order they were found.
 */
public class FieldPositions {
    private int[][] bounds = new int[16][];
    private int size;

    public FieldPositions() {
    }

    /** Room for FIELDS fields before it grows. */
    public FieldPositions(int fields) {
        bounds = new int[Math.max(fields, 1)][];
    }

    public void add(int start, int stop) {
        if (size == bounds.length) {
            int[][] b = new int[size * 2][];
            System.arraycopy(bounds, 0, b, 0, size);
            bounds = b;
        }
        bounds[size++] = new int[] {start, stop};
    }

    /** The {start, stop} of field I; changing it changes the field's bounds. */
    public int[] boundsAt(int i) {
        if (i >= size) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return bounds[i];
    }

    public int size() {
        return size;
    }

    public void clear() {
        size = 0;
    }
}
