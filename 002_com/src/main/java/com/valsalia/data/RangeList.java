package com.valsalia.data;

import java.util.ArrayList;

/** Inclusive ranges of row numbers, each an int[] {low, high}, in the order they were added. */
public class RangeList {
    private final ArrayList<int[]> ranges;

    public RangeList(int capacity) {
        ranges = new ArrayList<>(capacity);
    }

    /** A copy whose ranges can change without touching other's. */
    public RangeList(RangeList other) {
        ranges = new ArrayList<>(other.ranges.size());
        for (int[] r : other.ranges)
            ranges.add(r.clone());
    }

    public int size() {
        return ranges.size();
    }

    public int[] get(int index) {
        return ranges.get(index);
    }

    public void addRange(int low, int high) {
        ranges.add(new int[] {low, high});
    }

    public void remove(int index) {
        ranges.remove(index);
    }

    /** The bounds one after the other: low0, high0, low1, high1, ... */
    public int[] toArray() {
        int[] a = new int[ranges.size() * 2];
        for (int i = 0; i < ranges.size(); i++) {
            a[2 * i] = ranges.get(i)[0];
            a[2 * i + 1] = ranges.get(i)[1];
        }
        return a;
    }

    /** Sorts on the bounds at the given positions (0 low, 1 high), each ascending or descending. */
    public void sort(int[] positions, boolean[] descending) {
        ranges.sort((a, b) -> {
            for (int k = 0; k < positions.length; k++) {
                int c = Integer.compare(a[positions[k]], b[positions[k]]);
                if (c != 0)
                    return descending[k] ? -c : c;
            }
            return 0;
        });
    }
}
