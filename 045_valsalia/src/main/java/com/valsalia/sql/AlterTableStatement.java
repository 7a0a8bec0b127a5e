package com.valsalia.sql;

import com.dorlafen.global.ObjectMap;
import com.valsalia.expr.Operand;

/**
 * ALTER TABLE: the table and its changes, a map from each option's symbol number to the list of
 * values given for it.
 */
public class AlterTableStatement extends SqlStatement {
    /** Non-null when IF EXISTS was given. */
    public Boolean ifExists;
    public Operand table;
    public ObjectMap options;

    public AlterTableStatement(Boolean ifExists, Operand table, ObjectMap options) {
        this.type = SymbolID.ALTER_TABLE;
        this.ifExists = ifExists;
        this.table = table;
        this.options = options;
    }
}
