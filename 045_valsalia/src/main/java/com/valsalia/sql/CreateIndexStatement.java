package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.expr.Operand;

/**
 * CREATE [UNIQUE] INDEX: the index's name, its table and its IndexColumns.
 */
public class CreateIndexStatement extends SqlStatement {
    /** Non-null when IF NOT EXISTS was given. */
    public Boolean ifNotExists;
    public Operand table;
    public String indexName;
    /** Non-null for a unique index. */
    public Boolean unique;
    /** The index's IndexColumns, in key order. */
    public ObjectList columns;

    public CreateIndexStatement(Boolean ifNotExists, Operand table, String indexName, Boolean unique, ObjectList columns) {
        this.type = SymbolID.CREATE_INDEX;
        this.ifNotExists = ifNotExists;
        this.table = table;
        this.indexName = indexName;
        this.unique = unique;
        this.columns = columns;
    }
}
