package com.valsalia.sql;

import com.valsalia.encoder.BinaryOperation;

/**
 * A condition a table answers through an index: the indexed expression on the left, compared by
 * operator with the operand on the right. joinMode is the operator (AND, OR) that joins it to the
 * conditions before it; target is what the selected rows are for; skipCache keeps its result out
 * of the table's cache.
 */
public class IndexCondition extends BinaryOperation {
    public int joinMode;

    public Object target;

    public boolean skipCache;

    public IndexCondition(int operator, Object indexExpression, Object operand) {
        super(operator, indexExpression, operand);
    }

    /**
     * The cache key of a condition whose operand evaluated to value: the indexed expression, the
     * operator and the value, e.g. NAME=ab.
     */
    public static StringBuffer keyFor(IndexCondition condition, Object value) {
        return new BinaryOperation(condition.operator, condition.left, value).appendTo(new StringBuffer());
    }
}
