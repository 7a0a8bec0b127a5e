package com.valsalia.rowset;

/**
 * A list of int ranges, each an array {from, to} that callers may change in place: the field
 * spans of a parsed text record, or the row number ranges of a query result.
 */
public class IntScope {
    private int[][] ranges;
    private int count = 0;

    public IntScope(int capacity) {
        ranges = new int[Math.max(capacity, 1)][];
    }

    /** A copy whose ranges are copies too. */
    public IntScope(IntScope other) {
        ranges = new int[Math.max(other.count, 1)][];
        for (int i = 0; i < other.count; i++) {
            ranges[i] = new int[] {other.ranges[i][0], other.ranges[i][1]};
        }
        count = other.count;
    }

    public int size() {
        return count;
    }

    public int[] get(int i) {
        if (i >= count) {
            throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + count);
        }
        return ranges[i];
    }

    public void add(int from, int to) {
        if (count == ranges.length) {
            int[][] grown = new int[count * 3 / 2 + 1][];
            System.arraycopy(ranges, 0, grown, 0, count);
            ranges = grown;
        }
        ranges[count++] = new int[] {from, to};
    }

    public void removeRange(int i) {
        get(i);
        System.arraycopy(ranges, i + 1, ranges, i, count - i - 1);
        ranges[--count] = null;
    }

    public void clear() {
        for (int i = 0; i < count; i++) {
            ranges[i] = null;
        }
        count = 0;
    }

    public int[][] toArray() {
        int[][] copy = new int[count][];
        System.arraycopy(ranges, 0, copy, 0, count);
        return copy;
    }

    /**
     * Orders the ranges by the given bounds (0 the start, 1 the end), each descending when its
     * flag is set.
     */
    public void sort(final int[] columns, final boolean[] descending) {
        java.util.Arrays.sort(ranges, 0, count, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                int[] l = (int[]) a;
                int[] r = (int[]) b;
                for (int i = 0; i < columns.length; i++) {
                    int c = l[columns[i]] < r[columns[i]] ? -1 : (l[columns[i]] == r[columns[i]] ? 0 : 1);
                    if (c != 0) {
                        return descending[i] ? -c : c;
                    }
                }
                return 0;
            }
        });
    }
}
