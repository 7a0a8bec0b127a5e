package com.valsalia.sql;

/**
 * Parsed request 177, ROLLBACK TO SAVEPOINT name.
 */
class RollbackRequest extends BaseNode {
    protected String name;

    protected RollbackRequest() {
        nodeType = 177;
    }
}
