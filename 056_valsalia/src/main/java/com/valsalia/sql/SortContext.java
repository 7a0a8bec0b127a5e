package com.valsalia.sql;

/**
 * A condition with an operator per key column: each column's values are encoded on their own
 * (keyRanges, one list of key bytes per column, sorted for a list).
 */
public class SortContext extends IndexCondition {
    public final int[] operators;
    public byte[][][] keyRanges;

    public SortContext(int[] operators, int[] columns, Object[] values) {
        super(columns, values);
        this.operators = operators;
        keyRanges = new byte[columns.length][][];
    }
}
