package com.valsalia.collection;

import java.util.Arrays;

/** A list of row id ranges [from, to], as a scan or a condition on the row id gives them. */
public class RangeList {
    private int[][] ranges;
    private int count;

    public RangeList(int capacity) {
        ranges = new int[Math.max(capacity, 1)][];
    }

    public void addRange(int from, int to) {
        if (count == ranges.length)
            ranges = Arrays.copyOf(ranges, count * 2);
        ranges[count++] = new int[] { from, to };
    }

    public int rangeCount() {
        return count;
    }

    /** The i-th range as {from, to}. */
    public int[] range(int i) {
        return ranges[i];
    }

    /** Sorts the ranges by the given columns (0 from, 1 to), each descending where its flag says. */
    public void sort(final int[] columns, final boolean[] descending) {
        Arrays.sort(ranges, 0, count, (a, b) -> {
            for (int i = 0; i < columns.length; i++) {
                int c = Integer.compare(a[columns[i]], b[columns[i]]);
                if (c != 0)
                    return descending[i] ? -c : c;
            }
            return 0;
        });
    }
}
