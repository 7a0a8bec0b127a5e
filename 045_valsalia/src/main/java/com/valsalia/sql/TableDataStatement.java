package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.expr.Operand;

/**
 * A statement that changes a table by a list of entries (the connection's alterTable): REINDEX,
 * the table and the keys it rebuilds.
 */
public class TableDataStatement extends SqlStatement {
    public Operand table;
    public ObjectList rows;

    public TableDataStatement(Operand table, ObjectList rows) {
        this.type = SymbolID.REINDEX;
        this.table = table;
        this.rows = rows;
    }
}
