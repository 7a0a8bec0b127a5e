package com.valsalia.sql;

import com.valsalia.expression.Expression;

/**
 * Stand-in: a query plan's options, which only the statement engine's compiler
 * (QueryExecutor.prepare, a refusing stand-in in this build) makes; QueryPlan holds them and
 * ResultBuffer reads its row indexes, WHERE condition and sub-query condition from them.
 */
class QueryOptions {
    protected int[] indexMap;
    protected Expression filter;
    protected Expression subFilter;
}
