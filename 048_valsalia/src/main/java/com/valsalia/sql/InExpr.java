package com.valsalia.sql;

import com.valsalia.util.ArrayObjectList;

/**
 * The statement of kind 56 that AbstractConnection hands to its insert plan: the target table, the
 * column list (null when none is written) and the rows or query that give the values. Written
 * from its callers ParseActions and AbstractConnection.
 */
class InExpr extends AbstractColumns {
    protected FileInfo table;

    protected ArrayObjectList columns;

    protected Object values;

    protected InExpr(FileInfo table, ArrayObjectList columns, Object values) {
        this.kind = 56;
        this.table = table;
        this.columns = columns;
        this.values = values;
    }
}
