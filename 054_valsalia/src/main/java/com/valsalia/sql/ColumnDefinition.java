package com.valsalia.sql;

/**
 * A column as a CREATE TABLE statement defines it: name, SQL type, precision, scale, length,
 * nullability and, for dates and times, an optional pattern.
 */
public class ColumnDefinition {
    public String columnName;
    public String pattern;
    public boolean nullable = true;
    private int type;
    private int precision;
    private int scale;
    private int length;

    public ColumnDefinition(String columnName, int type) {
        this.columnName = columnName;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
