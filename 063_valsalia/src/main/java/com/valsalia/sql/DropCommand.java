package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * The command of type 174 on a whole table (missing from the first commit, written from the parser
 * action that builds it and the connection, which unmarks the table through
 * QueryPlanner.executeCountRows with an empty position).
 */
class DropCommand extends ClauseBase
{
    protected DropCommand(TableName definition)
    {
        type = 174;
        this.definition = definition;
    }

    TableName definition;
}
