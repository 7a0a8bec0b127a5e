package com.valsalia.sql;

/**
 * One column an UPDATE sets: its index in the table and the value it gets.
 */
public class ColumnUpdate {
    public final int column;
    public final Object value;

    public ColumnUpdate(int column, Object value) {
        this.column = column;
        this.value = value;
    }
}
