package com.valsalia.sql;

/**
 * Parsed request 179, SAVEPOINT name.
 */
class SavepointRequest extends BaseNode {
    protected String name;

    protected SavepointRequest() {
        nodeType = 179;
    }
}
