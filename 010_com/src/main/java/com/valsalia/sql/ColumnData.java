package com.valsalia.sql;

/**
 * The values that a condition compares the columns of an index with: for each column, its type
 * and its value.
 */
public abstract class ColumnData {
    public int[] columnTypes;
    public Object[] columnValues;

    /** Writes the key text the condition is cached under. */
    public abstract StringBuffer appendTo(StringBuffer sb);
}
