package com.valsalia.sql;

/**
 * A statement on a catalog (AbstractConnection.executeCatalogCommand), as AbstractConnection runs
 * it (type 14).
 */
class CatalogCommand extends SqlCommand {
    protected Boolean option;
    protected String name;

    protected CatalogCommand(Boolean option, String name) {
        commandType = 14;
        this.option = option;
        this.name = name;
    }
}
