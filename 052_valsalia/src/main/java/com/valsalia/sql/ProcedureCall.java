package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

/**
 * The CALL statement node (type 175) that the parser builds from a procedure's name (with its
 * argument list, and in the {? = CALL ...} form after the parameter marker its result goes to),
 * and that the connection hands to a callable statement's executeProcedure, written from those
 * calls: the procedure's qualified name, which is all executeProcedure reads (this release's
 * connection refuses every procedure).
 */
class ProcedureCall extends CursorBase {
    protected QualifiedName name;

    protected ProcedureCall(String name) {
        type = 175;
        this.name = new QualifiedName(name);
    }
}
