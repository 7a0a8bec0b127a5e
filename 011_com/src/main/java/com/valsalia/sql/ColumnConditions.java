package com.valsalia.sql;

/**
 * Conditions on several index columns: per condition an operator, the index column, the value,
 * and the encoded key bytes (keys[i] holds the bounds of condition i).
 */
public class ColumnConditions {
    public final int[] operators;
    public final int[] columns;
    public final Object[] values;
    public final Object compareOptions;
    public byte[][][] keys;

    public ColumnConditions(int[] operators, int[] columns, Object[] values, Object compareOptions) {
        this.operators = operators;
        this.columns = columns;
        this.values = values;
        this.compareOptions = compareOptions;
        this.keys = new byte[columns.length][][];
    }
}
