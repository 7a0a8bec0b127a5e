package com.valsalia.sql;

import com.valsalia.global.BatchResult;

/**
 * A column of row ids held as ranges (RangeSet), as BitIndex holds them as a list: read row by
 * row, or opened as an IntSetValue cursor.
 */
public class IntScopeRowidList extends Column {
    protected RangeSet rowIds;

    public IntScopeRowidList(String name, RangeSet rowIds, int type) {
        super(name, type, rowIds.getCount());
        this.rowIds = rowIds;
    }

    /** The rows of the ranges: few of them as a BitIndex, else as ranges (see RangeSet.fromRanges). */
    public static Column fromRowRanges(String name, com.valsalia.util.IndexRanges ranges) {
        Object rows = RangeSet.fromRanges(ranges);
        if (rows instanceof BatchResult)
            return new BitIndex(name, (BatchResult) rows, 0);
        return new IntScopeRowidList(name, (RangeSet) rows, 0);
    }

    public int rowCount() {
        return rowIds.getCount();
    }

    public int byteSize() {
        return rowIds.getByteLength();
    }

    protected int computeValueSize() {
        return rowIds.lookup(position);
    }

    public RecordCursor openCursor(int returnType) {
        return new IntSetValue(rowIds, true, mergeType(this, returnType));
    }

    /**
     * The row ids in first..last for which "id operator value" holds: 26 and 33 '=', 28 '>',
     * 29 '<', 30 '>=', 31 '<=', 32 '<>'. Ranges may come out empty (first above last).
     */
    public static com.valsalia.util.IndexRanges calculateScope(int first, int last, int operator, int value) {
        com.valsalia.util.IndexRanges ranges = new com.valsalia.util.IndexRanges(2);
        switch (operator) {
            case 26:
            case 33:
                ranges.add(Math.max(first, value), Math.min(last, value));
                break;
            case 28:
                ranges.add(Math.max(first, value + 1), last);
                break;
            case 29:
                ranges.add(first, Math.min(last, value - 1));
                break;
            case 30:
                ranges.add(Math.max(first, value), last);
                break;
            case 31:
                ranges.add(first, Math.min(last, value));
                break;
            case 32:
                ranges.add(first, Math.min(last, value - 1));
                ranges.add(Math.max(first, value + 1), last);
                break;
            default:
                return null;
        }
        return ranges;
    }

    /** The row ids in first..last among the given ids (operator 36, IN), one range per run. */
    public static com.valsalia.util.IndexRanges calculateScopeList(int first, int last, int operator, int[] ids) {
        int[] sorted = ids.clone();
        java.util.Arrays.sort(sorted);
        com.valsalia.util.IndexRanges ranges = new com.valsalia.util.IndexRanges(sorted.length);
        for (int i = 0; i < sorted.length; i++) {
            if (sorted[i] < first || sorted[i] > last)
                continue;
            int start = sorted[i];
            while (i + 1 < sorted.length && sorted[i + 1] <= sorted[i] + 1 && sorted[i + 1] <= last)
                i++;
            ranges.add(start, sorted[i]);
        }
        return ranges;
    }

    /** The row ids in first..last between low and high, both included (operator 37, BETWEEN). */
    public static com.valsalia.util.IndexRanges calculateScopePair(int first, int last, int operator, int low, int high) {
        com.valsalia.util.IndexRanges ranges = new com.valsalia.util.IndexRanges(1);
        ranges.add(Math.max(first, low), Math.min(last, high));
        return ranges;
    }
}
