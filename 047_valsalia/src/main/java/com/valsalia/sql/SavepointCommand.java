package com.valsalia.sql;

/** SAVEPOINT name, as AbstractConnection runs it (type 148). */
class SavepointCommand extends SqlCommand {
    protected String name;

    protected SavepointCommand(String name) {
        commandType = 148;
        this.name = name;
    }
}
