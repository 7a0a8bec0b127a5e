package com.dorlafen.global;

/** Row ids sorted ascending, searched by value. */
public final class SortedLongs {
    private final long[] values;

    public SortedLongs(long[] sortedValues) {
        this.values = sortedValues;
    }

    /** The position of the id, or a negative number when it is not there. */
    public int indexOf(long id) {
        int i = java.util.Arrays.binarySearch(values, id);
        return i < 0 ? -1 : i;
    }

    public int size() {
        return values.length;
    }
}
