package com.valsalia.paradox;

import java.util.Arrays;

import com.dorlafen.global.ObjectArrayList;

/**
 * A list of ranges of rowids, each a long[2] of its first and last value. A range whose first
 * value is above its last is empty.
 */
public class RangeList {
    private final ObjectArrayList ranges;

    public RangeList(long capacity) {
        ranges = new ObjectArrayList((int) Math.max(capacity, 1));
    }

    public RangeList(RangeList other) {
        this(other.size());
        for (int i = 0; i < other.size(); i++) {
            addRange(other.getRange(i)[0], other.getRange(i)[1]);
        }
    }

    public int size() {
        return ranges.getSize();
    }

    /** Range I itself, which the caller may change. */
    public long[] getRange(int i) {
        return (long[]) ranges.get(i);
    }

    public long[][] getRanges() {
        long[][] r = new long[size()][];
        for (int i = 0; i < r.length; i++) {
            r[i] = getRange(i);
        }
        return r;
    }

    public void addRange(long first, long last) {
        ranges.add(new long[] {first, last});
    }

    public void removeRange(int i) {
        ranges.deleteIndex(i);
    }

    /**
     * Sorts the ranges by their value in column COLUMNS[0] (0 the first value, 1 the last),
     * descending where DESC[0] is set, and joins ranges that overlap or touch into one. Empty
     * ranges are dropped.
     */
    public void sortAndMerge(int[] columns, boolean[] desc) {
        long[][] r = getRanges();
        final int col = columns.length > 0 ? columns[0] : 0;
        // Joined ranges are disjoint, so their order by first value is also their order by col.
        Arrays.sort(r, (a, b) -> Long.compare(a[0], b[0]));
        ranges.clear();
        long[] current = null;
        for (int i = 0; i < r.length; i++) {
            if (r[i][0] > r[i][1]) {
                continue;
            }
            if (current != null && r[i][0] <= current[1] + 1) {
                current[1] = Math.max(current[1], r[i][1]);
            } else {
                current = new long[] {r[i][0], r[i][1]};
                ranges.add(current);
            }
        }
        if (desc.length > 0 && desc[0]) {
            ObjectArrayList reversed = new ObjectArrayList(ranges.getSize());
            for (int i = ranges.getSize() - 1; i >= 0; i--) {
                reversed.add(ranges.get(i));
            }
            ranges.clear();
            for (int i = 0; i < reversed.getSize(); i++) {
                ranges.add(reversed.get(i));
            }
        }
    }
}
