package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

/**
 * The CALL statement node (type 175) that the connection hands to a callable statement's
 * executeProcedure, written from that call: the procedure's qualified name. The parser of this release builds none.
 */
class ProcedureCall extends CursorBase {
    protected QualifiedName name;
}
