package com.valsalia.sql;

/**
 * CREATE SCHEMA [IF NOT EXISTS] name (type 16). The parser builds it under the rule that follows
 * DROP CATALOG; the connection runs it through createSchema.
 */
class CreateSchemaCommand extends SqlStatement {
    protected final Boolean ifNotExists;
    protected final String name;

    protected CreateSchemaCommand(Boolean ifNotExists, String name) {
        this.type = 16;
        this.ifNotExists = ifNotExists;
        this.name = name;
    }

    @Override
    protected Object getTarget() {
        return name;
    }
}
