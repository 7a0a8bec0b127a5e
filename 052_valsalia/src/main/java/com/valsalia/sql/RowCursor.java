package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The rows a result set walks in windows, written from CursorRefresher: how many rows it gives
 * (totalRows), the size of the first window (startRow), and the TOP limits, else null (limits[0]
 * a number of rows, limits[1] a percentage of the rows its sources combine to). A keyed cursor
 * joins its sources by keys (KeyedRowCursor); any other is a prepared row context.
 */
abstract class RowCursor {
    protected int totalRows;

    protected int startRow;

    protected int[] limits;

    /** Lets go of what the cursor holds when its result set closes. */
    protected abstract void release() throws SQLException;
}
