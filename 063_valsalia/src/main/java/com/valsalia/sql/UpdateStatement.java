package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.TableName;

/**
 * UPDATE (missing from the first commit, written from the parser actions that build it and
 * QueryPlanner.prepareUpdate, which reads it): the table, the assignments (each an Object[] of the
 * column name and the value expression) and the WHERE conditions; its type code is 63.
 */
class UpdateStatement extends ClauseBase
{
    protected TableName table;
    protected ObjectArrayList assignments;
    protected ObjectArrayList where;

    protected UpdateStatement(TableName table, ObjectArrayList assignments, Object where)
    {
        type = 63;
        this.table = table;
        this.assignments = assignments;
        this.where = DeleteStatement.conditionList(where);
    }
}
