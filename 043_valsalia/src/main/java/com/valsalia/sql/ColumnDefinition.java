package com.valsalia.sql;

import com.valsalia.sql.common.BaseColumn;

/**
 * A column as a CREATE TABLE or a column list declares it: its name and type name beside the SQL
 * type, size and flags of every column.
 */
public class ColumnDefinition extends BaseColumn {
    public String columnName;
    public String typeName;
}
