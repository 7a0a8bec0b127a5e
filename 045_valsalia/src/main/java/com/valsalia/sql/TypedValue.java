package com.valsalia.sql;

/**
 * CREATE CATALOG: the catalog's name.
 */
public class TypedValue extends SqlStatement {
    /** Non-null when IF NOT EXISTS was given. */
    public Boolean ifNotExists;
    public String catalogName;

    public TypedValue(Boolean ifNotExists, String catalogName) {
        this.type = SymbolID.CREATE_CATALOG;
        this.ifNotExists = ifNotExists;
        this.catalogName = catalogName;
    }
}
