package com.valsalia.sql;

import com.valsalia.expr.Operand;

/**
 * A statement on one table: LOCK TABLE, UNLOCK TABLE, CLONE and COPY (its type tells which).
 */
public class TableCommand extends SqlStatement {
    /** The table it acts on. */
    public Operand table;
    /** Where CLONE and COPY write to. */
    public Operand target;
    public Boolean flag;

    public TableCommand(int type, Operand table) {
        this.type = type;
        this.table = table;
    }

    /** CLONE or COPY of table to target, with the flag the parser gives with it (null when absent). */
    public TableCommand(int type, Boolean flag, Operand table, Operand target) {
        this(type, table);
        this.flag = flag;
        this.target = target;
    }
}
