package com.valsalia.sql.common;

import com.valsalia.sql.ColumnDefinition;

/**
 * The SQL description of a column: its type, nullability (a java.sql.ResultSetMetaData constant)
 * and storage size in bytes.
 */
public class ColumnSpec {
    private int sqlType;
    private int nullability;
    private int size;

    public int getSqlType() {
        return sqlType;
    }

    public void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getNullability() {
        return nullability;
    }

    public void setNullability(int nullability) {
        this.nullability = nullability;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    protected void copySpecFrom(ColumnSpec source) {
        sqlType = source.sqlType;
        nullability = source.nullability;
        size = source.size;
    }

    /** Takes the type and nullability a CREATE TABLE column names. */
    protected void initFrom(ColumnDefinition definition) {
        sqlType = definition.getType();
        nullability = definition.nullable ? 1 : 0;
    }
}
