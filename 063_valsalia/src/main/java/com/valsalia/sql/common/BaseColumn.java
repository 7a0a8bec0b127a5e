package com.valsalia.sql.common;

import com.valsalia.sql.ColumnDesc;

/**
 * The stored form of a column (missing from the first commit, written from ColumnCodec and the
 * text tables that read it): its SQL type, the width of its field in a record (called its length,
 * width or size by the callers) and its scale, first taken from the column's definition.
 */
public class BaseColumn {
    private int sqlType;
    private int width;
    private int scale;

    protected void init(ColumnDesc desc) {
        sqlType = desc.getType();
        width = desc.getSize();
        scale = desc.getScale();
    }

    public int getSqlType() {
        return sqlType;
    }

    public void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getType() {
        return sqlType;
    }

    public int getLength() {
        return width;
    }

    public void setLength(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public int getSize() {
        return width;
    }

    public int getScale() {
        return scale;
    }
}
