package com.valsalia.sql;

/**
 * Parsed request 69, A SELECT statement.
 */
class SelectRequest extends BaseNode {
    protected SelectRequest() {
        nodeType = 69;
    }
}
