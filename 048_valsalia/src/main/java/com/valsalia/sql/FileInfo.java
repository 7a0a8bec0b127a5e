package com.valsalia.sql;

import java.io.Serializable;

/**
 * A table of a query as the columns, statements and result sets refer to it: the table name it
 * was created with, the catalog and schema that qualify it, and the alias the query gives it.
 */
public class FileInfo implements Aliasable, Serializable {

    private static final long serialVersionUID = 1L;

    private final String tableName;

    protected String catalog;

    protected String schema;

    private String alias;

    public FileInfo(String tableName) {
        this.tableName = tableName;
    }

    /** A table name qualified by its catalog and schema, any of which may be null. */
    public FileInfo(String tableName, String catalog, String schema, String alias) {
        this.tableName = tableName;
        this.catalog = catalog;
        this.schema = schema;
        this.alias = alias;
    }

    public String getTableName() {
        return tableName;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** The name that qualifies the table's columns in a query: its alias, else its table name. */
    public String getIdentifier() {
        return alias != null ? alias : tableName;
    }

    public String toString() {
        return tableName;
    }
}
