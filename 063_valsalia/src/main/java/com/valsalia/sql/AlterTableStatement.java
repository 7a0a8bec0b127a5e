package com.valsalia.sql;

import com.valsalia.global.IntHashTable;
import com.valsalia.sql.common.TableName;

/**
 * ALTER TABLE (missing from the first commit, written from the parser actions that build it and the
 * connection that runs it): the table and its changes keyed by kind (70: the columns dropped); its
 * type code is 107.
 */
class AlterTableStatement extends ClauseBase
{
    protected AlterTableStatement(TableName table, IntHashTable indexInfo)
    {
        type = 107;
        this.table = table;
        this.indexInfo = indexInfo;
    }

    TableName table;
    IntHashTable indexInfo;
}
