package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

/**
 * A chain of queries joined by set operators (UNION, EXCEPT, INTERSECT), left to right, as the
 * parser's actions build it; a SelectCommand wraps it wherever a query is expected.
 */
class UnionQuery {
    /** The queries, each a SelectCommand or a nested UnionQuery. */
    protected ObjectList queries = new ObjectList(4);
    /** operators[i] joins queries i and i + 1. */
    protected ObjectList operators = new ObjectList(4);

    protected UnionQuery(Object left, int setOperator, Object right) {
        queries.add(left);
        append(setOperator, right);
    }

    protected void append(int setOperator, Object query) {
        operators.add(Integer.valueOf(setOperator));
        queries.add(query);
    }

    /** The entries of every query of the chain, in order. */
    protected void appendSql(ObjectList list, String sqlText) {
        for (int i = 0; i < queries.size(); i++) {
            Object query = queries.get(i);
            if (query instanceof UnionQuery)
                ((UnionQuery) query).appendSql(list, sqlText);
            else
                ((BaseSqlCommand) query).writeSql(list);
        }
    }
}
