package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;

/**
 * What CachedTable.openTable hands back, written from it: the table reference, the cached entry
 * and the mode the entry was acquired in (the connection's read mode).
 */
public class ResultSetHandle {
    protected final ColumnMeta table;
    protected final CachedTable entry;
    protected final int mode;

    protected ResultSetHandle(ColumnMeta table, CachedTable entry, int mode) {
        this.table = table;
        this.entry = entry;
        this.mode = mode;
    }
}
