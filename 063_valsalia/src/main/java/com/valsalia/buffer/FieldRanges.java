package com.valsalia.buffer;

/**
 * The byte ranges of the fields of one row, field by field: setRange adds the next field's first
 * and last offset, getRange(i) gives field i's pair.
 */
public class FieldRanges {
    private int[][] ranges;
    private int count;

    public FieldRanges(int fields) {
        ranges = new int[Math.max(fields, 1)][];
    }

    public void setRange(int first, int last) {
        if (count == ranges.length) {
            int[][] n = new int[count * 2][];
            System.arraycopy(ranges, 0, n, 0, count);
            ranges = n;
        }
        ranges[count++] = new int[] {first, last};
    }

    public int[] getRange(int i) {
        return i < count ? ranges[i] : null;
    }

    public int size() {
        return count;
    }

    public void clear() {
        count = 0;
    }
}
