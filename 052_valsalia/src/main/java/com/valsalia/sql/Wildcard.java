package com.valsalia.sql;

/**
 * The COMMIT statement node (type 168), written from the parser action that builds it, with no
 * operand, and the connection that runs it by committing.
 */
class Wildcard extends CursorBase {
    protected Wildcard() {
        type = 168;
    }
}
