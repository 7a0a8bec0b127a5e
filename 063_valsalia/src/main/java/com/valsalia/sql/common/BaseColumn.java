package com.valsalia.sql.common;

import com.valsalia.sql.ColumnDesc;

/**
 * The stored form of a column (missing from the first commit, written from ColumnCodec and the
 * text tables that read it): a Column whose size is the width of its field in a record (called
 * its length, width or size by the callers), with a scale, first taken from the column's
 * definition.
 */
public abstract class BaseColumn extends Column {
    private int scale;

    protected void init(ColumnDesc desc) {
        setName(desc.getName());
        setType(desc.getType());
        setSize(desc.getSize());
        scale = desc.getScale();
    }

    /** A stored column names no Java class: its type decides it. */
    public String getClassName() {
        return null;
    }

    public int getSqlType() {
        return count();
    }

    public void setSqlType(int sqlType) {
        setType(sqlType);
    }

    public int getType() {
        return count();
    }

    public int getLength() {
        return getSize();
    }

    public void setLength(int width) {
        setSize(width);
    }

    public int getWidth() {
        return getSize();
    }

    public int getScale() {
        return scale;
    }
}
