package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.expr.Operand;

/**
 * DROP INDEX (the connection's createConstraint): the table, the index's name and its key columns.
 */
public class ConstraintStatement extends SqlStatement {
    /** Non-null when errors are to be ignored (IF EXISTS / IF NOT EXISTS). */
    public Object ifExists;
    public Operand table;
    public String constraintName;
    public ObjectList columns;

    public ConstraintStatement(Boolean ifExists, Operand table, String constraintName, ObjectList columns) {
        this.type = SymbolID.DROP_INDEX;
        this.ifExists = ifExists;
        this.table = table;
        this.constraintName = constraintName;
        this.columns = columns;
    }
}
