package com.valsalia.sql;

import com.dorlafen.global.IntCollection;

/**
 * The record numbers an index lookup found, with the index and the kind of lookup.
 */
public class RowSetResult {
    public final String indexName;
    public final IntCollection rows;
    public final int type;

    public RowSetResult(String indexName, IntCollection rows, int type) {
        this.indexName = indexName;
        this.rows = rows;
        this.type = type;
    }
}
