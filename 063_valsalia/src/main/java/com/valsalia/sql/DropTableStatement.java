package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * DROP TABLE (missing from the first commit, written from the parser actions that build it and the
 * connection that runs it): the table and, when IF EXISTS was given, a non-null ifExists; its type
 * code is 67.
 */
class DropTableStatement extends ClauseBase
{
    protected DropTableStatement(TableName table, Boolean ifExists)
    {
        type = 67;
        this.table = table;
        this.ifExists = ifExists;
    }

    TableName table;
    Boolean ifExists;
}
