package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * The command of type 173 on a whole table (missing from the first commit, written from the parser
 * action that builds it and the connection, which marks the table through
 * QueryPlanner.executeCountRows with an empty position).
 */
class CreateCommand extends ClauseBase
{
    protected CreateCommand(TableName definition)
    {
        type = 173;
        this.definition = definition;
    }

    TableName definition;
}
