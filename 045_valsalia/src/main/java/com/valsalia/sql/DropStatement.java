package com.valsalia.sql;

import com.valsalia.expr.Operand;

/**
 * A statement on one named table, view or database: DROP, DELETE all rows, ZAP, PACK, FLUSH,
 * REINDEX (its type tells which).
 */
public class DropStatement extends SqlStatement {
    /** What the statement acts on. */
    public Operand target;
    /** Non-null when IF EXISTS was given: a missing target is then no error. */
    public Object ifExists;

    public DropStatement(int type, Boolean ifExists, Operand target) {
        this.type = type;
        this.ifExists = ifExists;
        this.target = target;
    }
}
