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
}
