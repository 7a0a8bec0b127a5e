package com.valsalia.sql;

/**
 * A column as CREATE TABLE or ALTER TABLE declares it.
 */
public class ColumnDefinition {
    private final String name;
    public int sqlType;
    public int length;
    public int precision;
    public int scale;
    public boolean nullable = true;
    public boolean autoIncrement;
    public Object defaultValue;

    public ColumnDefinition(String name, int sqlType, int length) {
        this.name = name;
        this.sqlType = sqlType;
        this.length = length;
    }

    public String getName() {
        return name;
    }
}
