package com.valsalia.sql.common;

/**
 * Name of a table as a statement gives it: catalog, schema and table name, each null when not
 * given.
 */
public class TableName {
    private final String catalogName;
    private String schemaName;
    private String tableName;

    public TableName(String catalogName, String schemaName, String tableName) {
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
}
