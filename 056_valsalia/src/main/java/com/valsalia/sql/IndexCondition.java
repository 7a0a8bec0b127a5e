package com.valsalia.sql;

/**
 * A query's condition on an index's key columns, which the index encodes into key bytes: the
 * columns (their places in the key) and the values they are compared with.
 */
public abstract class IndexCondition {
    public final int[] columns;
    public final Object[] values;

    protected IndexCondition(int[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }
}
