package com.valsalia.sql;

/**
 * A search of one index: the operator, the index columns it covers, their values and the encoded
 * key bytes it compares index entries with. The operators are the comparison codes 1031 (&gt;),
 * 1032 (&lt;), 1033 (&gt;=), 1034 (&lt;=), 1035 (=) and 1036 (an equality scan from the key).
 */
public class KeyCondition extends KeyRecord {
    public final int operator;
    public final int[] columns;
    public final Object compareOptions;

    public KeyCondition(int operator, int[] columns, Object[] values, Object compareOptions) {
        this.operator = operator;
        this.columns = columns;
        this.values = values;
        this.compareOptions = compareOptions;
    }
}
