package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * One SELECT as the parser hands it to QueryPlanner (missing from the first commit, written from
 * QueryPlanner.compileQuery): the FROM items, the select list, the WHERE and HAVING condition
 * lists, the GROUP BY and ORDER BY lists, DISTINCT (Boolean.TRUE or its expression list), START
 * WITH, the row limit and FOR UPDATE; for a union, the QueryUnion of its branches. It is a query
 * statement (type 62); its subqueries are the ClauseBase members.
 */
class QueryBlock extends ClauseBase {
    protected ObjectArrayList from;
    protected ObjectArrayList selectList;
    protected ObjectArrayList where;
    protected ObjectArrayList having;
    protected ObjectArrayList groupBy;
    protected ObjectArrayList orderBy;
    protected Object distinct;
    protected Object startWith;
    protected Object limit;
    protected boolean forUpdate;
    protected QueryUnion union;

    protected QueryBlock(QueryUnion union) {
        type = 62;
        this.union = union;
    }
}
