package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * DROP VIEW (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class DropViewStatement extends ClauseBase
{
    protected DropViewStatement(TableName view, Boolean unique)
    {
        this.view = view;
        this.unique = unique;
    }

    TableName view;
    Boolean unique;
}
