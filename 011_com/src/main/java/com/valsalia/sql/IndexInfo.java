package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * A table's statistics: its row count, its indexes as DatabaseMetaData.getIndexInfo rows and its
 * primary key as getPrimaryKeys rows.
 */
public class IndexInfo {
    public final long rowCount;
    public final ObjectArrayList indexes;
    public final ObjectArrayList primaryKeys;

    public IndexInfo(long rowCount, ObjectArrayList indexes, ObjectArrayList primaryKeys) {
        this.rowCount = rowCount;
        this.indexes = indexes;
        this.primaryKeys = primaryKeys;
    }
}
