package com.valsalia.sql.common;

/**
 * A result column's description: its format and the name of the table it comes from. Written from
 * ColumnInfo, which copies the format and the table name from it.
 */
public class ColumnDescriptor extends RowFormat {

    private String tableName;

    public String getTableName() {
        return tableName;
    }
}
