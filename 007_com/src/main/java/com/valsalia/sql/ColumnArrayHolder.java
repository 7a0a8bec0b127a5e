package com.valsalia.sql;

import com.dorlafen.global.ExprList;

/**
 * ColumnArrayHolder is an token include an column and array element columns.
 *<p>
 */
class ColumnArrayHolder
    extends StringToken {
    com.valsalia.country.ColumnRef target;
    com.valsalia.country.ColumnRef[] elements;

    /**
     * Creates array indexed column
     */
    protected ColumnArrayHolder(com.valsalia.country.ColumnRef column,
                               String argName,
                               ExprList arguments) {
        super(156, argName);
        this.target = column;
        // Null arguments leave elements null, and getElementCount reports 0 for that case.
        if (arguments != null) {
            this.elements = new com.valsalia.country.ColumnRef[arguments.size()];
            // The array is sized to the list first, so copyInto fills it exactly.
            arguments.copyInto(this.elements);
        }
    }

    protected int getElementCount() {
        return (this.elements == null) ? 0 : this.elements.length;
    }
}
