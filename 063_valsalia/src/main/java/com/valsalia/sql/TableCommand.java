package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * A command on a table (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class TableCommand extends ClauseBase
{
    protected TableCommand(TableName table)
    {
        this.table = table;
    }

    TableName table;
}
