package com.valsalia.sql.common;

import com.valsalia.sql.ColumnInfo;

/**
 * The base of a table's columns: name, JDBC type, storage length in bytes, precision, scale and
 * default value, taken from the column's definition and adjusted by the table's column class.
 */
public class BaseColumn {
    private String name;
    private int sqlType;
    private int length;
    private int precision;
    private int scale;
    private Object defaultValue;
    /** A column kept in the table but not shown among its columns. */
    public boolean hidden;

    /** Takes name, type, length (also the precision of a number), scale and default from info. */
    protected void setColumnInfo(ColumnInfo info) {
        name = info.getName();
        sqlType = info.getType();
        length = info.getLength();
        precision = info.getLength();
        scale = info.getScale();
        defaultValue = info.getValue();
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    public void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    /** Bytes the column takes in a row. */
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

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
