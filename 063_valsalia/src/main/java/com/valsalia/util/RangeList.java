package com.valsalia.util;

/**
 * A list of inclusive int ranges {first, last}. normalize sorts them and merges the overlapping
 * and adjacent ones.
 */
public class RangeList {
    private int[][] rows;
    private int count;

    public RangeList(int capacity) {
        rows = new int[Math.max(capacity, 2)][];
    }

    public RangeList(RangeList other) {
        rows = new int[Math.max(other.count, 2)][];
        for (int i = 0; i < other.count; i++)
            rows[i] = new int[] {other.rows[i][0], other.rows[i][1]};
        count = other.count;
    }

    public void addRange(int first, int last) {
        if (count == rows.length) {
            int[][] n = new int[count * 2][];
            System.arraycopy(rows, 0, n, 0, count);
            rows = n;
        }
        rows[count++] = new int[] {first, last};
    }

    public int[] row(int i) {
        if (i >= count)
            throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + count);
        return rows[i];
    }

    public int rowCount() {
        return count;
    }

    public void removeRow(int i) {
        System.arraycopy(rows, i + 1, rows, i, count - i - 1);
        rows[--count] = null;
    }

    /** The ranges as an array of their own. */
    public int[][] getArray() {
        int[][] a = new int[count][];
        System.arraycopy(rows, 0, a, 0, count);
        return a;
    }

    /**
     * Sorts the ranges, drops empty ones and merges those that overlap or touch; count[0] gets the
     * number of ranges left, changed[0] whether anything changed.
     */
    public void normalize(int[] countOut, boolean[] changed) {
        int[][] a = getArray();
        java.util.Arrays.sort(a, (x, y) -> Integer.compare(x[0], y[0]));
        int n = 0;
        boolean c = false;
        for (int i = 0; i < a.length; i++) {
            if (a[i][0] > a[i][1]) {
                c = true;
                continue;
            }
            if (n > 0 && a[i][0] <= a[n - 1][1] + 1) {
                a[n - 1][1] = Math.max(a[n - 1][1], a[i][1]);
                c = true;
            } else {
                a[n++] = a[i];
            }
        }
        for (int i = 0; i < n; i++)
            rows[i] = a[i];
        for (int i = n; i < count; i++)
            rows[i] = null;
        count = n;
        if (countOut != null && countOut.length > 0)
            countOut[0] = n;
        if (changed != null && changed.length > 0)
            changed[0] = c;
    }

    /**
     * Sorts the rows by the given columns in turn, each ascending or, where its flag is set,
     * descending (AbstractTable orders its temporary index candidates by {length, column}).
     */
    public void sort(int[] columns, boolean[] descending) {
        java.util.Arrays.sort(rows, 0, count, (x, y) -> {
            for (int i = 0; i < columns.length; i++) {
                int c = Integer.compare(x[columns[i]], y[columns[i]]);
                if (c != 0)
                    return descending[i] ? -c : c;
            }
            return 0;
        });
    }
}
