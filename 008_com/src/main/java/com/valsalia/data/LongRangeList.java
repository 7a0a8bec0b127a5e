package com.valsalia.data;

import java.util.Arrays;

/**
 * A list of inclusive ranges of longs, each a {low, high} pair that callers may change in place.
 */
public class LongRangeList {
    private long[][] ranges;
    private int count;

    public LongRangeList(int capacity) {
        ranges = new long[Math.max(capacity, 1)][];
    }

    /** A deep copy: the copy's ranges can change without changing the source's. */
    public LongRangeList(LongRangeList source) {
        this(source.count);
        for (int i = 0; i < source.count; i++)
            ranges[i] = source.ranges[i].clone();
        count = source.count;
    }

    public int size() {
        return count;
    }

    public long[] get(int index) {
        if (index >= count)
            throw new IndexOutOfBoundsException(index + " >= " + count);
        return ranges[index];
    }

    /** The backing array, with room for ranges not added yet. */
    public long[][] getArray() {
        return ranges;
    }

    public void addRange(long low, long high) {
        if (count == ranges.length)
            ranges = Arrays.copyOf(ranges, count * 2);
        ranges[count++] = new long[] { low, high };
    }

    public void remove(int index) {
        get(index);
        System.arraycopy(ranges, index + 1, ranges, index, count - index - 1);
        ranges[--count] = null;
    }

    /** Sorts the ranges on the given bounds (0 low, 1 high) in turn, each descending where flagged. */
    public void sort(int[] columns, boolean[] descending) {
        Arrays.sort(ranges, 0, count, (a, b) -> {
            for (int i = 0; i < columns.length; i++) {
                int c = Long.compare(a[columns[i]], b[columns[i]]);
                if (c != 0)
                    return descending[i] ? -c : c;
            }
            return 0;
        });
    }
}
