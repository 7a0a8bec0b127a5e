package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.TableName;

/**
 * DELETE (missing from the first commit, written from the parser actions that build it and
 * QueryPlanner.prepareDelete, which reads it): the table and the WHERE conditions (null when there
 * is no WHERE); its type code is 64.
 */
class DeleteStatement extends ClauseBase
{
    protected TableName table;
    protected ObjectArrayList where;

    protected DeleteStatement(TableName table, Object where)
    {
        type = 64;
        this.table = table;
        this.where = conditionList(where);
    }

    /** A WHERE as the planner's condition list: the parser's list as it is, else one condition. */
    static ObjectArrayList conditionList(Object where)
    {
        if (where == null || where instanceof ObjectArrayList) {
            return (ObjectArrayList) where;
        }
        ObjectArrayList list = new ObjectArrayList(1);
        list.add(where);
        return list;
    }
}
