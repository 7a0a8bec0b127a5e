package com.valsalia.sql;

/**
 * A statement on a database (AbstractConnection.executeDatabaseCommand), as AbstractConnection
 * runs it (type 18).
 */
class DatabaseCommand extends SqlCommand {
    protected Boolean option;
    protected String name;

    protected DatabaseCommand(Boolean option, String name) {
        commandType = 18;
        this.option = option;
        this.name = name;
    }
}
