package com.valsalia.sql.common;

/**
 * A table named in a statement: catalog, schema and table name.
 */
public class Table {
    private String catalogName;
    private String schemaName;
    private String tableName;

    public Table(String tableName) {
        this.tableName = tableName;
    }

    public Table(String catalogName, String schemaName, String tableName) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getName() {
        return tableName;
    }
}
