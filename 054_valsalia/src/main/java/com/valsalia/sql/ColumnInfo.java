package com.valsalia.sql;

import com.valsalia.sql.common.Column;

/** A column as a result describes it: its name, and what a copy of it takes over. */
public abstract class ColumnInfo implements Column {

    public abstract void copyFrom(ColumnInfo source);
}
