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

    /** The OFFSET/FETCH bounds {first, last} as parsed; the planner reads none in this release. */
    protected Object offsetFetch;

    /**
     * A SELECT as the parser action builds it: FROM items, TOP (a row count, or {percent}),
     * DISTINCT, the select list, WHERE, GROUP BY as {list} or {list, HAVING}, ORDER BY and the
     * OFFSET/FETCH bounds.
     */
    protected QueryBlock(ObjectArrayList from, Object top, Object distinct, ObjectArrayList selectList, Object where,
            Object[] groupBy, ObjectArrayList orderBy, Object offsetFetch) {
        type = 62;
        this.from = from;
        this.limit = top;
        this.distinct = distinct;
        this.selectList = selectList;
        this.where = DeleteStatement.conditionList(where);
        if (groupBy != null) {
            this.groupBy = (ObjectArrayList) groupBy[0];
            this.having = groupBy.length > 1 ? DeleteStatement.conditionList(groupBy[1]) : null;
        }
        this.orderBy = orderBy;
        this.offsetFetch = offsetFetch;
    }

    protected QueryBlock(QueryUnion union) {
        type = 62;
        this.union = union;
    }
}
