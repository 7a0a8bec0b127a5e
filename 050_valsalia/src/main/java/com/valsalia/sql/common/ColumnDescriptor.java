package com.valsalia.sql.common;

/** A column of a result: its metadata and the name it is known by. */
public class ColumnDescriptor extends ColumnMetadata {
    protected String columnName;

    public String getColumnName() {
        return columnName;
    }

    @Override
    public String getName() {
        return columnName;
    }
}
