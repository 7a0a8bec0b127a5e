package com.valsalia.sql;

/**
 * Parsed request 70, An UPDATE statement.
 */
class UpdateRequest extends BaseNode {
    protected UpdateRequest() {
        nodeType = 70;
    }
}
