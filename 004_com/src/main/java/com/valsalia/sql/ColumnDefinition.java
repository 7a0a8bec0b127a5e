package com.valsalia.sql;

/**
 * A column as CREATE TABLE or ALTER TABLE defines it: name, type (java.sql.Types code and its
 * name as written), length, precision and scale.
 */
public class ColumnDefinition {
    private final String name;
    private final String typeName;
    private int sqlType;
    private int length;
    private int precision;
    private int scale;

    public ColumnDefinition(String name, String typeName, int sqlType, int length, int precision, int scale) {
        this.name = name;
        this.typeName = typeName;
        this.sqlType = sqlType;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getSqlType() {
        return sqlType;
    }

    public void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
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

    /** The type as written, with its length or precision and scale. */
    public String getTypeDescription() {
        return typeName + (precision > 0 ? "(" + precision + (scale > 0 ? "," + scale : "") + ")"
                : length > 0 ? "(" + length + ")" : "");
    }
}
