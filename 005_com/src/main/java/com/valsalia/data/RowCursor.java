package com.valsalia.data;

import java.sql.SQLException;

/**
 * A cursor over a counted list of row ids. A table positions itself on the cursor's current row
 * through its key bytes.
 */
public interface RowCursor {
    /** The number of rows the cursor walks. */
    long getCount();

    /** The row id of the current row. */
    long getCurrentLong() throws SQLException;

    /** The key bytes of the current row. */
    byte[] getCurrentBytes() throws SQLException;
}
