package com.valsalia.sql;

import com.valsalia.cache.Expression;
import com.valsalia.global.ObjectArrayList;

import java.sql.Types;

/**
 * A subquery's SELECT clause and the subquery plans nested in it. The parser actions register it
 * in its enclosing clause's nodes, parallel to the ScalarSubquery in args that reads its rows.
 */
class SubqueryPlan implements Expression {
    protected BetweenNode select;

    protected Expression[] children;

    SubqueryPlan(BetweenNode select) {
        this.select = select;
    }

    /** The plans of source; null for a null or empty list. */
    static Expression[] collect(ObjectArrayList source) {
        Expression[] plans = null;
        if (source != null && source.size() > 0) {
            plans = new Expression[source.size()];
            source.copyInto(plans);
        }
        return plans;
    }

    /** The added plans, then source's: the order ScalarSubquery.appendAll keeps for args. */
    static Expression[] merge(Expression[] source, ObjectArrayList add) {
        if (add == null || add.size() == 0)
            return source;
        if (source == null)
            return collect(add);
        Expression[] plans = new Expression[source.length + add.size()];
        add.copyInto(plans);
        System.arraycopy(source, 0, plans, add.size(), source.length);
        return plans;
    }

    /** The SELECT clause that the statement runs for this subquery. */
    public Object evaluate(int index, String restriction) {
        return select;
    }

    public int byteLength(int sqlType) {
        return 0;
    }

    public int getSqlType() {
        return Types.JAVA_OBJECT;
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        return buffer.append("(SELECT ...)");
    }
}
