package com.valsalia.data;

/**
 * A cursor over a counted list of row ids.
 */
public interface RowCursor {
    /** The number of rows the cursor walks. */
    long getCount();
}
