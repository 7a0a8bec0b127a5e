package com.valsalia.sql;

/**
 * Parsed request 81, SET of variables.
 */
class SetVariablesRequest extends BaseNode {
    protected SetVariablesRequest() {
        nodeType = 81;
    }
}
