package com.valsalia.sql.common;

/**
 * A table as a statement names it: catalog, schema (the workbook) and table (the sheet), each
 * null where the statement leaves it out.
 */
public class TableName implements QuerySource {

    private String catalogName;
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

    /** The query of a table is the table itself, known by its name. */
    public String getName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (catalogName != null) sb.append(catalogName).append('.');
        if (schemaName != null) sb.append(schemaName).append('.');
        return sb.append(tableName).toString();
    }
}
