package com.valsalia.sql;

import com.dorlafen.global.IntCollection;

/**
 * The rows a lookup on an index file found: type 78, or 79 when the index keeps nulls first.
 */
public class ResultSetImpl extends RowSetResult {
    public ResultSetImpl(String indexName, IntCollection rows, int type) {
        super(indexName, rows, type);
    }
}
