package com.valsalia.sql;

import com.valsalia.util.IntObjectMap;

/**
 * The statement of kind 98, ALTER TABLE: a table and its alterations keyed by option number, which
 * AbstractConnection hands to bindParameters (the DBF connection's alterTable). Written from its
 * callers ParseActions and AbstractConnection.
 */
class Projection extends AbstractColumns {
    protected FileInfo table;

    protected IntObjectMap columnMap;

    protected Projection(FileInfo table, IntObjectMap columnMap) {
        this.kind = 98;
        this.table = table;
        this.columnMap = columnMap;
    }
}
