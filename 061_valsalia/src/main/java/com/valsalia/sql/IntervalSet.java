/*
 * Stores a set of row numbers as inclusive [start, end] pairs in a RangeList, together with a
 * cached element count, and answers positional lookups by walking the pairs. fromRanges is the
 * factory: it sorts and measures a pair list, then returns a plain IntList when fewer than five
 * rows are covered and an IntervalSet otherwise. intersect feeds it the pairwise overlaps of two
 * sets. get and removeAt treat the set as a sequence, mapping a position to a row number by
 * subtracting each pair's length in list order, so count must stay equal to the sum of pair
 * lengths for size-driven loops such as filterMembers.
 */
package com.valsalia.sql;

import com.valsalia.util.RangeList;

/**
 * Set of row numbers kept as closed intervals.
 */
public class IntervalSet
        implements com.valsalia.global.BitmapFilter {

    /**
     * Each element is an int pair: index 0 is the first row and index 1 the last row, both
     * included.
     */
    private transient RangeList ranges;
    /**
     * Number of rows covered; add and removeAt keep it in step instead of recomputing it from the
     * pairs.
     */
    private transient int count;

    protected static final Object intersect(IntervalSet a, IntervalSet b) {
        if (a == null || b == null) {
            return new com.valsalia.global.IntList(
                    new com.valsalia.global.IntList(0));
        }

        RangeList common = new RangeList(a.ranges.size());

        for (int i = 0; i < a.ranges.size(); i++) {
            for (int j = 0; j < b.ranges.size(); j++) {
                // The overlap of two closed pairs runs from the larger start to the smaller end.
                // For example, [3,8] and [5,12] give [5,8], while [1,2] and [4,6] give start 4 >
                // end 2 and are dropped.
                int start = a.ranges.get(i)[0] >= b.ranges.get(j)[0]
                        ? a.ranges.get(i)[0]
                        : b.ranges.get(j)[0];
                int end = a.ranges.get(i)[1] <= b.ranges.get(j)[1]
                        ? a.ranges.get(i)[1]
                        : b.ranges.get(j)[1];

                if (start <= end) {
                    common.add(start, end);
                }
            }
        }

        if (common.size() == 0) {
            return new com.valsalia.global.IntList(0);
        }

        return fromRanges(common);
    }

    public static final Object fromRanges(RangeList list) {
        // Sorts on the start element (index 0) of each pair before counting.
        list.sort(new int[] { 0 }, new boolean[] { false });

        int total = 0;

        // Pairs whose start exceeds their end add nothing to total. For example, [2,3] and [7,7]
        // give total 3, so the result below is the IntList 2, 3, 7.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i)[0] <= list.get(i)[1])
                total += list.get(i)[1] - list.get(i)[0] + 1;
        }

        // few rows are kept as a plain list
        if (total < 5) {
            com.valsalia.global.IntList values = new com.valsalia.global.IntList(total);

            if (total > 0) {
                for (int i = 0; i < list.size(); i++) {
                    for (int j = list.get(i)[0]; j <= list.get(i)[1]; j++)
                        values.add(j);
                }
            }

            return new com.valsalia.global.IntList(values);
        }

        return new IntervalSet(list, total);
    }

    public IntervalSet(RangeList list, int count) {
        this.ranges = list;
        this.count = count;
    }

    public IntervalSet(IntervalSet other) {
        // Holds the source's monitor so that count and the copied ranges are read together.
        synchronized (other) {
            this.count = other.count;
            this.ranges = new RangeList(other.ranges);
        }
    }

    private boolean contains(int rowid) {
        for (int i = 0; i < ranges.size(); i++) {
            if (rowid >= ranges.get(i)[0]
                    && rowid <= ranges.get(i)[1]) {
                return true;
            }
        }

        return false;
    }

    protected static final com.valsalia.global.IntList filterContained(
            com.valsalia.global.IntList list, IntervalSet set) {
        com.valsalia.global.IntList result = new com.valsalia.global.IntList(
                list.size());

        for (int i = 0; i < list.size(); i++) {
            if (set.contains(list.get(i))) {
                result.add(list.get(i));
            }
        }

        return result;
    }

    protected static final com.valsalia.global.IntList filterMembers(IntervalSet set,
            com.valsalia.global.IntList list) {

        com.valsalia.global.IntList result = new com.valsalia.global.IntList(
                list.size());

        // Each set.get(i) walks the pairs from the start, and the result keeps the set's
        // positional order rather than the list's.
        for (int i = 0; i < set.size(); i++) {
            if (list.contains(set.get(i))) {
                result.add(set.get(i));
            }
        }

        return result;
    }

    public int size() {
        return count;
    }

    public void add(int rowindex) {
        if (!contains(rowindex)) {
            count++;

            for (int i = 0; i < ranges.size(); i++) {
                // An absent row next to a pair widens that pair by one: with [5,9], adding 4 gives
                // [4,9] and adding 10 gives [5,10]. Otherwise a single-row pair [r,r] is appended.
                if (rowindex == ranges.get(i)[0] - 1
                        || rowindex == ranges.get(i)[1] + 1) {
                    if (rowindex == ranges.get(i)[0] - 1) {
                        ranges.get(i)[0]--;
                    } else {
                        ranges.get(i)[1]++;
                    }

                    return;
                }
            }

            ranges.add(rowindex, rowindex);
        }
    }

    public int get(int key) {
        int rowindex = 0, length = 0, sz = 0;

        // Skips empty pairs and stops at the pair containing position key. For example, pairs
        // [10,12],[20,24] with key 4 reach the second pair with sz 3, so the result is 20 + 4 - 3
        // = 21.
        for (; rowindex < ranges.size(); rowindex++) {
            length = ranges.get(rowindex)[1] - ranges.get(rowindex)[0]
                    + 1;
            if (length <= 0) {
                continue;
            }

            if (sz + length > key) {
                break;
            }

            sz += length;
        }

        return ranges.get(rowindex)[0] + key - sz;
    }

    public int removeAt(int key) {
        int rowindex = 0, length = 0, sz = 0;

        for (; rowindex < ranges.size(); rowindex++) {
            length = ranges.get(rowindex)[1] - ranges.get(rowindex)[0]
                    + 1;
            if (length <= 0) {
                continue;
            }

            if (sz + length > key) {
                break;
            }

            sz += length;
        }

        int[] range = ranges.get(rowindex);
        int rowid = range[0] + key - sz;

        // Removing an end row shrinks the pair and drops it once it is empty. Removing an inner
        // row splits the pair: removing 22 from [20,24] keeps [20,21] and appends [23,24].
        if (rowid == range[0] || rowid == range[1]) {
            if (rowid == range[0]) {
                range[0]++;
            } else {
                range[1]--;
            }

            if (range[0] > range[1]) {
                ranges.remove(rowindex);
            }
        } else {
            ranges.add(rowid + 1, range[1]);
            range[1] = rowid - 1;
        }

        count--;

        return rowid;
    }

    public int getSerializedSize() {
        // Four bytes per int in the array form of the pairs.
        return ranges.toArray().length << 2;
    }
}
