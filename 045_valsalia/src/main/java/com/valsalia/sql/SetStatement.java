package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

/**
 * A SET statement as the parser makes it: its assignments, each {names, value}.
 */
public class SetStatement extends SqlStatement {
    public ObjectList assignments;

    public SetStatement(ObjectList assignments) {
        this.type = SymbolID.SET;
        this.assignments = assignments;
    }
}
