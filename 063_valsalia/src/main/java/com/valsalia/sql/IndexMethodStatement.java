package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.TableName;

/**
 * An index statement with a method and a list of (name, condition) entries (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class IndexMethodStatement extends ClauseBase
{
    protected IndexMethodStatement(TableName table, String method, ObjectArrayList entries, Boolean unique)
    {
        this.table = table;
        this.method = method;
        this.entries = entries;
        this.unique = unique;
    }

    TableName table;
    String method;
    ObjectArrayList entries;
    Boolean unique;
}
