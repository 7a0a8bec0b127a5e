package com.valsalia.sql;

/**
 * A condition with one operator over the whole key (every key column distinct): the keys it
 * matches are the columns' values encoded and laid end to end (keyValues, sorted for a list).
 */
public class QueryContext2 extends IndexCondition {
    public final int operator;
    public byte[][] keyValues;

    public QueryContext2(int operator, int[] columns, Object[] values) {
        super(columns, values);
        this.operator = operator;
    }
}
