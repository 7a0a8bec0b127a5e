package com.valsalia.sql;

import com.valsalia.expr.Expression;

/**
 * A query block as the parser reads it in a FROM list: what it selects (a select list, or the
 * query block it chains onto), its FROM items, the kind and flag of the keyword between them, its
 * condition, and whether it stands as a subquery.
 */
public class SelectQuery implements Expression {
    public Object select;
    public Object from;
    public int kind;
    public boolean flag;
    public Object predicate;
    public boolean subquery;

    public SelectQuery(Object select, Object from, int kind, boolean flag, Object predicate) {
        this.select = select;
        this.from = from;
        this.kind = kind;
        this.flag = flag;
        this.predicate = predicate;
    }
}
