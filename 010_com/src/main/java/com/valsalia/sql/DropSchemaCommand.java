package com.valsalia.sql;

/**
 * DROP SCHEMA [IF EXISTS] name (type 14). The connection runs it through dropSchema.
 */
class DropSchemaCommand extends SqlStatement {
    protected final Boolean ifExists;
    protected final String name;

    protected DropSchemaCommand(Boolean ifExists, String name) {
        this.type = 14;
        this.ifExists = ifExists;
        this.name = name;
    }

    @Override
    protected Object getTarget() {
        return name;
    }
}
