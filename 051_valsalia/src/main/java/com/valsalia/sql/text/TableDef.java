package com.valsalia.sql.text;

import com.valsalia.sql.common.ColumnType;

/**
 * Definition of a text table: the count and types of its columns.
 */
class TableDef {
    int columnCount;
    ColumnType[] columnTypes;
}
