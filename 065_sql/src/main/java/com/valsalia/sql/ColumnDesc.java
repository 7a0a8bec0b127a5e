package com.valsalia.sql;

import com.valsalia.sql.common.Field;
import com.valsalia.sql.common.Table;

/**
 * The descriptor a driver gives for each column of a table.
 */
public class ColumnDesc extends ColumnInfo {
    protected ColumnDesc() {
    }

    protected ColumnDesc(DriverConnection connection, int position, Table table, int size, String name,
                         Field field, String encoding) {
        this.connection = connection;
        this.position = position;
        this.table = table;
        this.size = size;
        this.name = name;
        this.field = field;
        this.encoding = encoding;
    }

    protected void setLabel(String label) {
        this.label = label;
    }
}
