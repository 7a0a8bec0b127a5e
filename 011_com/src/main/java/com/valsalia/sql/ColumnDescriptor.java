package com.valsalia.sql;

import com.dorlafen.sql.AbstractColumn;

/**
 * A column as CREATE or ALTER TABLE describes it: its name, the type name it was given and the
 * JDBC type, size, precision and scale.
 */
public class ColumnDescriptor extends AbstractColumn {
    private final String typeName;

    public ColumnDescriptor(String columnName, String typeName, int sqlType, int columnSize) {
        setName(columnName);
        this.typeName = typeName;
        setType(sqlType);
        setColumnSize(columnSize);
    }

    public String getColumnName() {
        return getName();
    }

    /** The type name as written, such as Currency or OLE, or the JDBC name of the type. */
    public String getTypeName() {
        return typeName != null ? typeName : super.getTypeName();
    }
}
