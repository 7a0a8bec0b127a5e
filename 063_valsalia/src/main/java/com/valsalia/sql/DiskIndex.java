package com.valsalia.sql;

import com.valsalia.concurrent.OpenOptions;

/**
 * A temporary index over more key bytes than a table keeps in memory (missing from the first
 * commit, written from AbstractTable, which makes one instead of a RowScanner past 256 KB of keys):
 * its name, its key expression and the query's (Evaluator.compile). No disk form is in this
 * release, so it keeps its rows as RowScanner does.
 */
class DiskIndex extends RowScanner {
    protected final String name;
    protected final Object queryKey;

    protected DiskIndex(AbstractTable table, String name, Object key, Object queryKey, OpenOptions context) {
        super(table, key);
        this.name = name;
        this.queryKey = queryKey;
    }
}
