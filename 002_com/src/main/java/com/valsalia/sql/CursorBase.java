package com.valsalia.sql;

/**
 * The rows a query's result set reads block by block (CursorResultSet): a join's (RowCache, which
 * names it RowBuffer2) or a sorted source's (ResultSetCursor). It holds the query's cached values,
 * which filter the rows, the values it was opened with (datas), the most rows it gives (maxRows,
 * cut to a percentage of the rows when percent is below 100), the rows it skips first (offset) and
 * how many it reads at a time (fetchSize, at least 1). Written from CursorResultSet,
 * ResultSetCursor and RowCache (in no file), as release 010's first-commit RowBuffer2 is the base
 * of its join and sorted-source cursors; the query compiler sets offset and percent.
 */
abstract class CursorBase {
    protected transient Object[] filter;
    protected Object[] datas;
    protected transient int maxRows;
    protected transient int fetchSize;
    protected transient int offset;
    transient short percent;

    protected CursorBase(QueryBase query, Object[] filterValues, int maxRows, int fetchSize) {
        this.filter = query.cachedValues;
        this.datas = filterValues;
        this.maxRows = maxRows;
        this.fetchSize = fetchSize > 0 ? fetchSize : 1;
    }

    protected void releaseResources() {
        filter = null;
        datas = null;
    }

    /** Releases what the cursor holds, once the result set closes. */
    protected void close() {
        releaseResources();
    }
}
