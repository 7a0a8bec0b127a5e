package com.valsalia.sql;

/**
 * The RELEASE SAVEPOINT statement node (type 171), written from the parser action that builds it and the
 * connection that runs it: the savepoint's name.
 */
class SavepointReleaseSpec extends CursorBase {
    protected String name;

    protected SavepointReleaseSpec(String name) {
        type = 171;
        this.name = name;
    }
}
