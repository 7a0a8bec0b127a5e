package com.valsalia.sql;

/**
 * CREATE CATALOG [IF NOT EXISTS] (AbstractConnection.createCatalog), as AbstractConnection runs it
 * (type 7).
 */
class CreateCatalogCommand extends SqlCommand {
    protected Boolean ifNotExists;
    protected String name;

    protected CreateCatalogCommand(Boolean ifNotExists, String name) {
        commandType = 7;
        this.ifNotExists = ifNotExists;
        this.name = name;
    }
}
