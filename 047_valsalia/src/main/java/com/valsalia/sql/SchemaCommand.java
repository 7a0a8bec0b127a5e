package com.valsalia.sql;

/**
 * A statement on a schema (AbstractConnection.executeSchemaCommand), as AbstractConnection runs it
 * (type 16).
 */
class SchemaCommand extends SqlCommand {
    protected Boolean option;
    protected String name;

    protected SchemaCommand(Boolean option, String name) {
        commandType = 16;
        this.option = option;
        this.name = name;
    }
}
