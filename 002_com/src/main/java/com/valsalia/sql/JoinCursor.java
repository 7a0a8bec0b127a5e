package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;

/**
 * The rows of a query over joined tables, read block by block (CursorResultSet): per level of the
 * join a cursor over each table's rows (positions), the level being read (tableIndex), the
 * conditions of the plan that join the tables (plan, its BlockNode's ColumnChecker) and the
 * aggregate functions of the select list (subqueries), reset before each pass. Written from
 * CursorResultSet (in no file), as release 010's first-commit ResultBuffer is its join cursor; the
 * query compiler opens the positions and gives the aggregate functions.
 */
class JoinCursor extends CursorBase {
    protected int tableIndex;
    protected ResultCursor[][] positions;
    protected ColumnChecker plan;
    protected transient AggregateFunction[] subqueries;

    protected JoinCursor(BlockNode node, QueryBase query, Object[] args, int maxRows, int fetchSize) {
        super(query, args, maxRows, fetchSize);
        this.plan = node.filter;
    }

    protected void releaseResources() {
        super.releaseResources();
        plan = null;
        subqueries = null;
        positions = null;
    }
}
