package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

/**
 * A parsed SQL statement: its command type, its own SQL text (and the token that ended it), the
 * subqueries and subquery values it holds, and the tables of its FROM clause. writeSql adds one
 * entry {action, object kind, object, statement text} for each object the statement touches.
 */
public abstract class BaseSqlCommand {
    protected int commandType;
    protected String sqlText;
    protected String endToken;
    protected SubqueryCommand[] subqueries;
    protected SubqueryValue[] subqueryValues;
    protected SelectCommandNode[] tables;

    /** The entries of the subqueries: each of them touches its own objects. */
    protected void writeSql(ObjectList list) {
        if (subqueries != null)
            for (SubqueryCommand subquery : subqueries)
                subquery.writeSql(list);
    }
}
