package com.valsalia.sql;

/**
 * Parsed request 183, A call of a stored procedure.
 */
class ProcedureCallRequest extends BaseNode {
    protected ProcedureCallRequest() {
        nodeType = 183;
    }
}
