package com.valsalia.sql;

/**
 * Node tagged with type 166 that wraps a single query part.
 */
class QueryHolder2 extends BaseNode {
    QueryPart source;

    protected QueryHolder2(QueryPart value) {
        nodeType = 166;
        source = value;
    }
}
