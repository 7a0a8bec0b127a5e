package com.valsalia.data;

/** The fields found in a line: for each, its first and last byte in the line's buffer. */
public class FieldRanges {
    private int[][] ranges;
    private int count;

    public FieldRanges() {
        this(16);
    }

    public FieldRanges(int capacity) {
        ranges = new int[Math.max(capacity, 4)][];
    }

    public void add(int first, int last) {
        if (count == ranges.length) {
            int[][] grown = new int[count * 2][];
            System.arraycopy(ranges, 0, grown, 0, count);
            ranges = grown;
        }
        ranges[count++] = new int[] {first, last};
    }

    /** The range of field k; its entries may be changed in place. */
    public int[] get(int k) {
        return ranges[k];
    }

    public int count() {
        return count;
    }

    public void clear() {
        count = 0;
    }
}
