package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.TableName;

/**
 * INSERT (missing from the first commit, written from the parser actions that build it and
 * QueryPlanner.prepareInsert, which reads it): the table, the column list (null for all columns)
 * and the values: the VALUES rows, a SELECT (QueryBlock) or a parameter (ValueRef) that yields a
 * result set; its type code is 61.
 */
class InsertStatement extends ClauseBase
{
    protected TableName table;
    protected ObjectArrayList columns;
    protected Object values;

    protected InsertStatement(TableName table, ObjectArrayList columns, Object values)
    {
        type = 61;
        this.table = table;
        this.columns = columns;
        this.values = values;
    }
}
