package com.valsalia.sql.common;

/**
 * A table as a statement names it: catalog, schema and table name, and the statement's SQL.
 */
public class TableInfo {
    private final String catalog;
    private final String schema;
    private final String table;
    private final String sql;

    public TableInfo(String catalog, String schema, String table, String sql) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.sql = sql;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public String getSql() {
        return sql;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        if (catalog != null) {
            b.append(catalog).append('.');
        }
        if (schema != null) {
            b.append(schema).append('.');
        }
        return b.append(table).toString();
    }
}
