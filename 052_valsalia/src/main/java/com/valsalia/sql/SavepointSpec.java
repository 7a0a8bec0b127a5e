package com.valsalia.sql;

/**
 * The ROLLBACK TO SAVEPOINT statement node (type 169), written from the parser action that builds it and the
 * connection that runs it: the savepoint's name.
 */
class SavepointSpec extends CursorBase {
    protected String name;

    protected SavepointSpec(String name) {
        type = 169;
        this.name = name;
    }
}
