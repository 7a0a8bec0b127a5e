package com.valsalia.util;

/**
 * A list of inclusive int ranges, each an array {low, high} that callers may change in place.
 */
public class RangeList {
    private int[][] ranges;
    private int size;

    public RangeList(int capacity) {
        ranges = new int[Math.max(capacity, 1)][];
    }

    public RangeList(RangeList other) {
        this(other.size);
        for (int i = 0; i < other.size; i++) {
            add(other.ranges[i][0], other.ranges[i][1]);
        }
    }

    public int size() {
        return size;
    }

    public int[] get(int index) {
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return ranges[index];
    }

    public void add(int low, int high) {
        if (size == ranges.length) {
            int[][] grown = new int[ranges.length * 2][];
            System.arraycopy(ranges, 0, grown, 0, size);
            ranges = grown;
        }
        ranges[size++] = new int[] {low, high};
    }

    public void remove(int index) {
        System.arraycopy(ranges, index + 1, ranges, index, size - index - 1);
        ranges[--size] = null;
    }

    public void clear() {
        for (int i = 0; i < size; i++) {
            ranges[i] = null;
        }
        size = 0;
    }

    /** The slots kept, filled or not. */
    public int[][] getArray() {
        return ranges;
    }

    /** Sorts on the given elements of each range (0 low, 1 high), descending where flagged. */
    public void sort(final int[] keys, final boolean[] descending) {
        java.util.Arrays.sort(ranges, 0, size, (a, b) -> {
            for (int k = 0; k < keys.length; k++) {
                int c = Integer.compare(a[keys[k]], b[keys[k]]);
                if (c != 0) {
                    return descending[k] ? -c : c;
                }
            }
            return 0;
        });
    }
}
