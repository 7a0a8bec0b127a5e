package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * A command on a view (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class ViewCommand extends ClauseBase
{
    protected ViewCommand(TableName view)
    {
        this.view = view;
    }

    TableName view;
}
