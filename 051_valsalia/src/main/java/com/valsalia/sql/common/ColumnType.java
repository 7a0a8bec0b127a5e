package com.valsalia.sql.common;

/**
 * SQL type description of a column: java.sql.Types code, size, precision, scale, display size,
 * remarks, nullability (a ResultSetMetaData code) and key flags.
 */
public class ColumnType {
    private int type;
    private int size;
    private int precision;
    private int scale;
    private int displaySize;
    private String remarks;
    private int nullable = java.sql.ResultSetMetaData.columnNullableUnknown;
    private boolean primaryKey;
    private boolean uniqueKey;

    public void copyFrom(ColumnType other) {
        type = other.type;
        size = other.size;
        precision = other.precision;
        scale = other.scale;
        displaySize = other.displaySize;
        remarks = other.remarks;
        nullable = other.nullable;
        primaryKey = other.primaryKey;
        uniqueKey = other.uniqueKey;
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public int getPrecision() { return precision; }
    public void setPrecision(int precision) { this.precision = precision; }
    public int getScale() { return scale; }
    public void setScale(int scale) { this.scale = scale; }
    public int getDisplaySize() { return displaySize; }
    public void setDisplaySize(int displaySize) { this.displaySize = displaySize; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public int getNullable() { return nullable; }
    public void setNullable(int nullable) { this.nullable = nullable; }
    public boolean isPrimaryKey() { return primaryKey; }
    public void setPrimaryKey(boolean primaryKey) { this.primaryKey = primaryKey; }
    public boolean isUniqueKey() { return uniqueKey; }
    public void setUniqueKey(boolean uniqueKey) { this.uniqueKey = uniqueKey; }
}
