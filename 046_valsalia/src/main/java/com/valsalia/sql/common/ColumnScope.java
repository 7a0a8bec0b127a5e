package com.valsalia.sql.common;

/**
 * The table that expressions are worked out against, such as a column default.
 */
public class ColumnScope {
    private final String tableName;

    public ColumnScope(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
