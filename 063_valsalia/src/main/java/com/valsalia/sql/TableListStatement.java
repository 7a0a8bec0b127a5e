package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.TableName;

/**
 * A statement on a table with a list of (name, level) entries (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class TableListStatement extends ClauseBase
{
    protected TableListStatement(TableName table, ObjectArrayList entries)
    {
        this.table = table;
        this.entries = entries;
    }

    TableName table;
    ObjectArrayList entries;
}
