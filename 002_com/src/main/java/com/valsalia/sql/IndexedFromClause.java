/*
 * Query scope built on a QueryContext2 that also keeps that context and an integer position.
 */
package com.valsalia.sql;

class IndexedFromClause extends com.valsalia.sql.QueryBase
{
    protected QueryContext2 source;
    protected int index;
    protected IndexedFromClause(QueryContext2 source, int index)
    {
        super(source);
        this.source = source;
        this.index = index;
    }
}
