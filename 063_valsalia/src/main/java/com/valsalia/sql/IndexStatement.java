package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * An index statement: the index, UNIQUE, the table and the key expression (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class IndexStatement extends ClauseBase
{
    protected IndexStatement(TableName index, Boolean unique, Object table, Object expression)
    {
        this.index = index;
        this.unique = unique;
        this.table = table;
        this.expression = expression;
    }

    TableName index;
    Boolean unique;
    Object table;
    Object expression;
}
