package com.valsalia.sql;

import com.dorlafen.global.ObjectMap;
import com.valsalia.expr.Operand;

/**
 * CREATE SEQUENCE: the sequence's name and its options (SequenceOptions keys to values).
 */
public class CreateSequenceStatement extends SqlStatement {
    /** Non-null when IF NOT EXISTS was given. */
    public Boolean ifNotExists;
    public Operand table;
    /** The options given, or null for none. */
    public ObjectMap options;

    public CreateSequenceStatement(Boolean ifNotExists, Operand table, ObjectMap options) {
        this.type = SymbolID.CREATE_SEQUENCE;
        this.ifNotExists = ifNotExists;
        this.table = table;
        this.options = options;
    }
}
