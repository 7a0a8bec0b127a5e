package com.valsalia.sql;

import com.valsalia.sql.common.BaseColumn;

/**
 * A column as a CREATE TABLE, a column list or an index declares it: its name and type name beside
 * the SQL type, size and flags of every column, and its place in an index key.
 */
public class ColumnDefinition extends BaseColumn {
    public String columnName;
    public String typeName;
    public int keyNumber;
    protected boolean unique;

    public ColumnDefinition() {
    }

    public ColumnDefinition(String columnName, int sqlType, int size, int scale, int nullability, String typeName) {
        this.columnName = columnName;
        this.sqlType = sqlType;
        this.size = size;
        this.scale = scale;
        this.nullability = nullability;
        this.typeName = typeName;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }
}
