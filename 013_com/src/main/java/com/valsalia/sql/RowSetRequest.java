package com.valsalia.sql;

/**
 * An index lookup: the comparison keys are matched with (an operator code of the statement) and
 * whether the rows come in descending order.
 */
public class RowSetRequest {
    public final int operator;
    public final boolean descending;

    public RowSetRequest(int operator, boolean descending) {
        this.operator = operator;
        this.descending = descending;
    }
}
