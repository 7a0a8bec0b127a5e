package com.valsalia.sql;

/**
 * The row numbers a chain of index conditions selected, in ascending order, for the target the
 * first condition names.
 */
public class RecordSet {
    public final int[] rows;

    public final Object target;

    public RecordSet(int[] rows, Object target) {
        this.rows = rows;
        this.target = target;
    }
}
