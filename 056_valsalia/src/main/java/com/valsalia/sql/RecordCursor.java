package com.valsalia.sql;

/**
 * A cursor over the records an index finds: the index, and a row with room for every field of
 * the table (one place per field, by its place).
 */
public class RecordCursor {
    public final IndexDescriptor index;
    public final Object[] row;

    public RecordCursor(IndexDescriptor index, int fieldCount) {
        this.index = index;
        this.row = new Object[fieldCount];
    }
}
