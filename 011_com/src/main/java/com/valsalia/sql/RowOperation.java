package com.valsalia.sql;

/**
 * A logged row change: the row and its bytes before and after.
 */
public class RowOperation {
    public final long rowId;
    public final BinaryData before;
    public final BinaryData after;

    public RowOperation(long rowId, BinaryData before, BinaryData after) {
        this.rowId = rowId;
        this.before = before;
        this.after = after;
    }
}
