package com.valsalia.cursor;

/** A cursor over a list of rows: ResultCursor moves over it by its count of rows. */
public interface RowCursor {
    /** The number of rows. */
    int rowCount();
}
