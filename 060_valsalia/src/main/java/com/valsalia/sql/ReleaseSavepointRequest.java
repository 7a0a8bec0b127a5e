package com.valsalia.sql;

/**
 * Parsed request 179, RELEASE SAVEPOINT name.
 */
class ReleaseSavepointRequest extends BaseNode {
    protected String name;

    protected ReleaseSavepointRequest() {
        nodeType = 179;
    }
}
