package com.valsalia.sql;

import com.valsalia.collect.RowList;

/**
 * The rows an index lookup found, and the order of the index's first column.
 */
public class FilterResult {
    public static final int ASCENDING = 93;
    public static final int DESCENDING = 94;

    public final String charset;
    public final RowList rows;
    public final int order;

    public FilterResult(String charset, RowList rows, int order) {
        this.charset = charset;
        this.rows = rows;
        this.order = order;
    }
}
