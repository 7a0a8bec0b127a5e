package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * DROP INDEX (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class DropIndexStatement extends ClauseBase
{
    protected DropIndexStatement(TableName index, Boolean unique)
    {
        this.index = index;
        this.unique = unique;
    }

    TableName index;
    Boolean unique;
}
