package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.expr.Operand;

/**
 * A constraint added to a table: its name and the key columns.
 */
public class ConstraintStatement extends SqlStatement {
    /** Non-null when errors are to be ignored (IF EXISTS / IF NOT EXISTS). */
    public Object ifExists;
    public Operand table;
    public String constraintName;
    public ObjectList columns;
}
