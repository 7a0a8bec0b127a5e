package com.valsalia.collection;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A list of int ranges, each an int[2] of first and last value, both included. get hands out
 * the range itself, so a caller may widen or narrow it in place.
 */
public class RangeList {
    private final ArrayList<int[]> ranges;

    public RangeList(int capacity) {
        ranges = new ArrayList<>(Math.max(capacity, 1));
    }

    public RangeList(RangeList source) {
        ranges = new ArrayList<>(source.ranges.size());
        for (int[] r : source.ranges)
            ranges.add(r.clone());
    }

    public int size() {
        return ranges.size();
    }

    public int[] get(int i) {
        return ranges.get(i);
    }

    public void add(int first, int last) {
        ranges.add(new int[] {first, last});
    }

    public int[] removeAt(int i) {
        return ranges.remove(i);
    }

    /**
     * The bounds of every range in order: first, last, first, last, ...
     */
    public int[] toArray() {
        int[] a = new int[ranges.size() * 2];
        for (int i = 0; i < ranges.size(); i++) {
            a[2 * i] = ranges.get(i)[0];
            a[2 * i + 1] = ranges.get(i)[1];
        }
        return a;
    }

    /**
     * Sorts the ranges by their first value, drops empty ones and merges those that overlap or
     * touch. removed[0] tells whether any range went, dropped[0] how many.
     */
    public void normalize(int[] dropped, boolean[] removed) {
        int before = ranges.size();
        ranges.removeIf(r -> r[0] > r[1]);
        ranges.sort(Comparator.comparingInt((int[] r) -> r[0]));
        ArrayList<int[]> merged = new ArrayList<>(ranges.size());
        for (int[] r : ranges) {
            int[] last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
            if (last != null && (long) r[0] <= (long) last[1] + 1)
                last[1] = Math.max(last[1], r[1]);
            else
                merged.add(r);
        }
        ranges.clear();
        ranges.addAll(merged);
        dropped[0] = before - ranges.size();
        removed[0] = dropped[0] > 0;
    }
}
