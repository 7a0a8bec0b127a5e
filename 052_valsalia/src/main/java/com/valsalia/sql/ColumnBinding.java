/*
 * Holds the parts of a column binding as fields for other code to read, built either around a
 * RowSource or from bound expressions and values; both constructors set the same type code. The
 * longer constructor stores arguments under fields whose names differ from the parameters, for
 * instance lowerFixed goes to lowerKey and lowerExpressionFixed goes to bounds, so follow the
 * assignments.
 */
package com.valsalia.sql;

class ColumnBinding extends CursorBase
{
    protected ColumnBinding(com.valsalia.global.ObjectList lowerExpression, Object lowerValue, Object lowerFixed, com.valsalia.global.ObjectList upperExpression, Object lowerOperators, Object bounds[], com.valsalia.global.ObjectList lowerExpressionFixed, Object upperOperators) {
        type = 90 - 28; // `>'
        lowerBound = lowerExpression;
        this.lowerValue = lowerValue;
        this.lowerKey = lowerFixed;
        this.upperBound = upperExpression;
        // lowerOperators, bounds[1] and upperOperators all pass through ValueOps.toOperandList
        // with the same second argument.
        this.lowerExpression = com.valsalia.expr.ValueOps.toOperandList(lowerOperators, 90 - 32); // `:'
        // With null bounds, upperValue and upperExpression stay null; otherwise bounds[0] is kept
        // as given.
        if (bounds != null) {
            upperValue = bounds[0];
            this.upperExpression = com.valsalia.expr.ValueOps.toOperandList(bounds[1], 90 - 32); // `:'
        }
        this.bounds = lowerExpressionFixed;
        upperBoundExpression = com.valsalia.expr.ValueOps.toOperandList(upperOperators, 90 - 32); // `:'
    }

    protected ColumnBinding(RowSource column) {
        type = 90 - 28; // `>'
        source = column;
    }

    protected com.valsalia.global.ObjectList lowerBound;
    protected Object lowerValue;
    protected Object lowerKey;
    protected com.valsalia.global.ObjectList upperBound;
    protected com.valsalia.global.ObjectList lowerExpression;
    protected Object upperValue;
    protected com.valsalia.global.ObjectList upperExpression;
    protected com.valsalia.global.ObjectList bounds;
    protected com.valsalia.global.ObjectList upperBoundExpression;
    protected com.valsalia.global.ObjectList residual;
    protected RowSource source;
    /** The columns a FOR UPDATE OF clause names, or null. */
    protected com.valsalia.global.ObjectList lockColumns;
    protected boolean closed;
}
