package com.valsalia.sql.remote;

import com.valsalia.sql.common.ColumnInfo;

/** What the server tells of a result set it serves: its columns, its name and its cursor type. */
public class ResultSetDescriptor {
    public ColumnInfo[] columns;
    public String name;
    public int cursorType;
}
