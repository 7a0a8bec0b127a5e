package com.valsalia.sql;

/**
 * A search of a table by the values of some of its columns, written from its subclass KeyEncoder
 * and the table members that find, open and stop one (BaseTable): the column indexes and the
 * values they are searched with.
 */
public abstract class ColumnFilter {
    public int[] columns;

    public Object[] values;
}
