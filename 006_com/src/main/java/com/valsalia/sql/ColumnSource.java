/*
 * Describes a column source: its count, column lookups by position or name, type, precision, scale
 * and a condition-builder cursor.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface ColumnSource
{

    public abstract int getCount();

    public abstract int getColumn(int i);

    public abstract int findColumn(String s);

    public abstract int getColumnByName(String s);

    public abstract int getIndex();

    public abstract String getName();

    public abstract int getType();

    public abstract int getPrecision(int i);

    public abstract int getScale(int i);

    public abstract IndexConditionBuilder getCursor()
        throws SQLException;
}
