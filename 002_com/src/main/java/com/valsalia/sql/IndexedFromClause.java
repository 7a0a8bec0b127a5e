package com.valsalia.sql;

/**
 * Remembers the query context and a position along with the base query.
 */
class IndexedFromClause extends com.valsalia.sql.QueryBase
{
    protected com.valsalia.sql.QueryContext source;
    protected int index;
    protected IndexedFromClause(com.valsalia.sql.QueryContext source, int index)
    {
        super(source);
        this.source = source;
        this.index = index;
    }
}
