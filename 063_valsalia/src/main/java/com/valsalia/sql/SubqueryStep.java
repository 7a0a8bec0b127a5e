package com.valsalia.sql;

import com.valsalia.global.NameIndexMap;
import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;

/**
 * A FROM item that is a query of its own (missing from the first commit, written from the
 * planner, which binds, pushes conditions into, flattens and runs it): inner is its own select
 * context, materialized whether it runs to rows of its own. No parser action of this release
 * builds one (a FROM subquery is a ColumnStep), so only the members the planner calls are
 * declared.
 */
abstract class SubqueryStep extends BaseRowSet {
    protected SelectContext inner;
    protected boolean materialized;

    protected SubqueryStep(String name) {
        super(name);
    }

    protected abstract void prepare(BaseStatement statement, com.valsalia.expr.ValueBlock params, int openMode, int fetchSize) throws SQLException;

    protected abstract void bindConditions(ObjectArrayList where) throws SQLException;

    /** Returns the conditions it leaves to the outer query. */
    protected abstract ObjectArrayList pushConditions(ObjectArrayList where, boolean flag) throws SQLException;

    protected abstract boolean canFlatten();

    /** Adds its inner sources to sources and their names to names. */
    protected abstract void flattenInto(ObjectArrayList sources, NameIndexMap names) throws SQLException;

    protected abstract void execute(int maxRows, boolean includeDeleted, int knownRegionNo, String line) throws SQLException;
}
