package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * INSERT INTO table [(columns)] followed by its VALUES rows or its SELECT (type 64), as the parser
 * builds it and the statement opens it.
 */
class InsertStatement extends ObjectBase {
    /** The named columns, or null for all the table's columns in order. */
    protected final ObjectArrayList columns;
    /** The rows of values, or the query whose rows are inserted. */
    protected final Object values;

    protected InsertStatement(StatementInfo table, ObjectArrayList columns, Object values) {
        super(64, table);
        this.columns = columns;
        this.values = values;
    }
}
