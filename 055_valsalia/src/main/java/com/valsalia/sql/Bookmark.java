package com.valsalia.sql;

/**
 * The position of a row that a fetch saved with its values: the table's state for the record and
 * whether the cursor stood before the first row.
 */
class Bookmark {
    protected final byte[] record;
    protected final boolean beforeFirst;

    protected Bookmark(byte[] record, boolean beforeFirst) {
        this.record = record;
        this.beforeFirst = beforeFirst;
    }
}
