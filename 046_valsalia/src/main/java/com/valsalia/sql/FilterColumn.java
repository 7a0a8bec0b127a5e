package com.valsalia.sql;

/**
 * How a column compares with the keys an index search is given: equal to the first, less or
 * greater than it, or between the first and the second.
 */
public class FilterColumn {
    public static final int EQUAL = 0;
    public static final int LESS = 1;
    public static final int LESS_OR_EQUAL = 2;
    public static final int GREATER = 3;
    public static final int GREATER_OR_EQUAL = 4;
    public static final int BETWEEN = 5;

    public final int operator;

    public FilterColumn(int operator) {
        this.operator = operator;
    }
}
