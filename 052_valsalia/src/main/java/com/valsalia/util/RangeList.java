package com.valsalia.util;

import java.util.ArrayList;

/**
 * Inclusive (begin, end) byte ranges, one a field of a record, in the order set.
 */
public class RangeList {
    private final ArrayList ranges;

    public RangeList(int capacity) {
        ranges = new ArrayList(capacity);
    }

    /** Adds the next field's range. */
    public void setRange(int begin, int end) {
        ranges.add(new int[] {begin, end});
    }

    public int[] getRange(int index) {
        return (int[]) ranges.get(index);
    }

    public void clear() {
        ranges.clear();
    }
}
