package com.valsalia.sql;

import com.valsalia.collection.RangeList;
import com.valsalia.global.BitmapIndex;
import com.valsalia.global.IntList;

import java.util.Arrays;

/**
 * A set of row ids kept as sorted, disjoint ranges [from[i], to[i]]; read in ascending order.
 */
public class IntRangeSet implements BitmapIndex {
    private int[] from;
    private int[] to;
    private int ranges;

    public IntRangeSet(IntRangeSet other) {
        from = Arrays.copyOf(other.from, Math.max(other.ranges, 1));
        to = Arrays.copyOf(other.to, Math.max(other.ranges, 1));
        ranges = other.ranges;
    }

    /** The ids of the list's ranges; count is how many ids they hold. */
    public IntRangeSet(RangeList list, int count) {
        from = new int[Math.max(list.rangeCount(), 1)];
        to = new int[from.length];
        for (int i = 0; i < list.rangeCount(); i++)
            addRange(list.range(i)[0], list.range(i)[1]);
    }

    private IntRangeSet() {
        from = new int[4];
        to = new int[4];
    }

    /** Adds the ids from a to b, merging with the ranges they touch. */
    private void addRange(int a, int b) {
        if (a > b)
            return;
        int i = 0;
        while (i < ranges && to[i] < a - 1)
            i++;
        int j = i;
        while (j < ranges && from[j] <= b + 1) {
            a = Math.min(a, from[j]);
            b = Math.max(b, to[j]);
            j++;
        }
        int removed = j - i;
        if (removed == 0) {
            if (ranges == from.length) {
                from = Arrays.copyOf(from, ranges * 2);
                to = Arrays.copyOf(to, ranges * 2);
            }
            System.arraycopy(from, i, from, i + 1, ranges - i);
            System.arraycopy(to, i, to, i + 1, ranges - i);
            ranges++;
        } else if (removed > 1) {
            System.arraycopy(from, j, from, i + 1, ranges - j);
            System.arraycopy(to, j, to, i + 1, ranges - j);
            ranges -= removed - 1;
        }
        from[i] = a;
        to[i] = b;
    }

    public void add(int id) {
        addRange(id, id);
    }

    public void remove(int id) {
        for (int i = 0; i < ranges; i++) {
            if (id < from[i] || id > to[i])
                continue;
            if (from[i] == to[i]) {
                System.arraycopy(from, i + 1, from, i, ranges - i - 1);
                System.arraycopy(to, i + 1, to, i, ranges - i - 1);
                ranges--;
            } else if (id == from[i]) {
                from[i]++;
            } else if (id == to[i]) {
                to[i]--;
            } else {
                int end = to[i];
                to[i] = id - 1;
                addRange(id + 1, end);
            }
            return;
        }
    }

    /** The bytes the ranges take: two ints each. */
    public int byteLength() {
        return ranges * 8;
    }

    @Override
    public int size() {
        int n = 0;
        for (int i = 0; i < ranges; i++)
            n += to[i] - from[i] + 1;
        return n;
    }

    @Override
    public int get(int index) {
        for (int i = 0; i < ranges; i++) {
            int len = to[i] - from[i] + 1;
            if (index < len)
                return from[i] + index;
            index -= len;
        }
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public boolean contains(int id) {
        for (int i = 0; i < ranges; i++)
            if (id >= from[i] && id <= to[i])
                return true;
        return false;
    }

    /** The ids both hold, as ranges. */
    public static Object intersect(IntRangeSet a, IntRangeSet b) {
        IntRangeSet result = new IntRangeSet();
        for (int i = 0; i < a.ranges; i++)
            for (int j = 0; j < b.ranges; j++)
                result.addRange(Math.max(a.from[i], b.from[j]), Math.min(a.to[i], b.to[j]));
        return result;
    }

    /** The ids of the list that the set holds, in the list's order. */
    public static IntList intersect(IntList list, IntRangeSet set) {
        return IntList.intersect(list, set);
    }

    /** The ids of the set that the list holds, ascending. */
    public static IntList intersect(IntRangeSet set, IntList list) {
        return IntList.intersect(set, list);
    }

    /** The list's ranges sorted and merged into one set. */
    public static Object simplify(RangeList list) {
        return new IntRangeSet(list, 0);
    }
}
