package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

/**
 * A DECLARE statement as the parser makes it: the variables' names and the type (or the value)
 * they are declared with.
 */
public class DeclareStatement extends SqlStatement {
    public ObjectList names;
    public Object definition;

    public DeclareStatement(ObjectList names, Object definition) {
        this.type = SymbolID.DECLARE;
        this.names = names;
        this.definition = definition;
    }
}
