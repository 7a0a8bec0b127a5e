package com.valsalia.datetime;

/**
 * The fields of a row: for each, in order, the positions of its first and last byte.
 */
public class FieldRanges {
    private int[][] ranges;

    private int count;

    public FieldRanges(int maxFields) {
        ranges = new int[Math.max(maxFields, 1)][];
    }

    /** Adds the next field, from start to end (both included). */
    public void add(int start, int end) {
        if (count == ranges.length) {
            ranges = java.util.Arrays.copyOf(ranges, count * 2);
        }
        ranges[count++] = new int[] {start, end};
    }

    /** The field's {start, end}; the array itself, so a caller may move the end. */
    public int[] getRange(int index) {
        if (index < 0 || index >= count) throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
        return ranges[index];
    }

    public int count() {
        return count;
    }

    public void clear() {
        count = 0;
    }
}
