package com.valsalia.sql;

/**
 * The statement of kind 59 that AbstractConnection hands to its update plan: the target table and
 * the clause that follows it. Written from its callers ParseActions and AbstractConnection.
 */
class BinaryExpr extends AbstractColumns {
    protected FileInfo table;

    protected Object source;

    protected BinaryExpr(FileInfo table, Object source) {
        this.kind = 59;
        this.table = table;
        this.source = source;
    }
}
