package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.expr.ExprNode;

/**
 * A SELECT statement as the parser builds it: a query block from the parts its action reads, or
 * a set operation on queries; the ORDER BY list and LIMIT arguments, the clauses read after it,
 * FOR UPDATE (type SELECT_FOR_UPDATE), the column references and merge items of its query level,
 * and, as a subquery, its SQL text and the references and subqueries inside it.
 */
public class ExpressionNode extends SqlStatement {
    public Object first;
    public Object second;
    public ObjectList tables;
    public Object last;
    /** The set operation this query stands for, or null. */
    public ExprNode setOperation;
    public Object joinClause;
    public ObjectList orderList;
    public Object[] limitArgs;
    /** What withClauses adds, in the order the parser reads it. */
    public Object[] clauses;
    public ColumnRef[] columnRefs;
    public ListMerger[] mergedItems;
    public String text;
    public ColumnRef[] subqueryRefs;
    public IndexSpec[] subquerySpecs;

    public ExpressionNode(ExprNode setOperation) {
        this.type = SymbolID.SELECT;
        this.setOperation = setOperation;
    }

    public ExpressionNode(Object first, Object second, ObjectList tables, Object last) {
        this.type = SymbolID.SELECT;
        this.first = first;
        this.second = second;
        this.tables = tables;
        this.last = last;
    }

    /** This query with the clauses read after it. */
    public ExpressionNode withClauses(ObjectList list, Object second, Object[] values, ObjectList more, Boolean flag, Object last) {
        clauses = new Object[] {list, second, values, more, flag, last};
        return this;
    }
}
