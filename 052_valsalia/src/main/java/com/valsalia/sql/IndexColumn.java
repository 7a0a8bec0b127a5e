package com.valsalia.sql;

/**
 * A column of an index, written from its callers: the expression whose value is the key, and the
 * filter condition a row must meet to be indexed (null for none).
 */
public class IndexColumn {
    public Object expression;

    public Object filter;
}
