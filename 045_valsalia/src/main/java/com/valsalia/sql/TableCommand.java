package com.valsalia.sql;

import com.valsalia.expr.Operand;

/**
 * A statement on one table: LOCK TABLE, UNLOCK TABLE, CLONE and COPY (its type tells which).
 */
public class TableCommand extends SqlStatement {
    /** The table it acts on. */
    public Operand table;

    public TableCommand(int type, Operand table) {
        this.type = type;
        this.table = table;
    }
}
