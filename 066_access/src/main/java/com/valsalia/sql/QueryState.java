package com.valsalia.sql;

/**
 * What a query learns while it runs: whether the rows an index found must still be tested against
 * the whole condition.
 */
public class QueryState {
    public boolean needsRefilter;
}
