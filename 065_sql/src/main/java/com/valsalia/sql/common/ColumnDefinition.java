package com.valsalia.sql.common;

/**
 * A column of a CREATE TABLE statement.
 */
public class ColumnDefinition extends Field {
    private final String columnName;

    public ColumnDefinition(String columnName, int sqlType, int precision, int scale, boolean nullable) {
        this.columnName = columnName;
        this.sqlType = sqlType;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
    }

    public String getColumnName() {
        return columnName;
    }
}
