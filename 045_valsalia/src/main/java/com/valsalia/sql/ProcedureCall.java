package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

/**
 * A CALL statement as the parser makes it: the procedure's name, its arguments and, for
 * {? = call ...}, the value its result goes to. The connection hands it to a callable statement.
 */
public class ProcedureCall extends SqlStatement {
    public Object returnValue;
    public String procedureName;
    public ObjectList arguments;

    public ProcedureCall(Object returnValue, String procedureName, ObjectList arguments) {
        this.type = SymbolID.CALL;
        this.returnValue = returnValue;
        this.procedureName = procedureName;
        this.arguments = arguments;
    }
}
