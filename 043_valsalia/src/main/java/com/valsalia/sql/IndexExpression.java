package com.valsalia.sql;

/**
 * A condition of a WHERE clause as an index can take it: the comparison operator and its value
 * (an Object[] holding one value per key field when it covers several).
 */
public class IndexExpression {
    public int operator;
    public Object value;
}
