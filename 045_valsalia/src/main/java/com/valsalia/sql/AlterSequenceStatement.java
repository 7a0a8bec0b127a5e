package com.valsalia.sql;

import com.dorlafen.global.ObjectMap;
import com.valsalia.expr.Operand;

/**
 * ALTER SEQUENCE: the sequence's name and the options to change (SequenceOptions keys to values).
 */
public class AlterSequenceStatement extends SqlStatement {
    public Operand table;
    /** The options given, or null for none. */
    public ObjectMap options;

    public AlterSequenceStatement(Operand table, ObjectMap options) {
        this.type = SymbolID.ALTER_SEQUENCE;
        this.table = table;
        this.options = options;
    }
}
