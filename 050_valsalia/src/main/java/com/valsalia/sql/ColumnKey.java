package com.valsalia.sql;

/**
 * A key over some columns of a row: the columns' indexes and their values, which a subclass
 * (KeyedRecord) writes out as text.
 */
public abstract class ColumnKey {
    public int[] columns;
    public Object[] values;

    public abstract StringBuffer appendTo(StringBuffer sb);
}
