package com.valsalia.sql;

/** RELEASE SAVEPOINT name, as AbstractConnection runs it (type 148). */
class ReleaseSavepointCommand extends SqlCommand {
    protected String name;

    protected ReleaseSavepointCommand(String name) {
        commandType = 148;
        this.name = name;
    }
}
