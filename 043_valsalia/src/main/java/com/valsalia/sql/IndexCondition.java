package com.valsalia.sql;

/**
 * A condition on an index's key fields: for each field its number, operator and value, and the
 * key bytes that the index encodes from the values (ParadoxIndex.fillKeyValues), one or more per
 * field.
 */
public class IndexCondition extends IndexQuery {
    public int[] operators;
    public int[] columns;
    public Object[] values;
    public byte[][][] keyValues;

    public IndexCondition(int[] operators, int[] columns, Object[] values) {
        this.operators = operators;
        this.columns = columns;
        this.values = values;
        this.keyValues = new byte[columns.length][][];
    }
}
