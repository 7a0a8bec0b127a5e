package com.valsalia.sql;

/**
 * An expression over the operands of a query, which CursorUtil's reference walk
 * (containsReference) searches.
 */
public interface QueryExpression extends com.valsalia.country.Expression {
    Object[] getOperands();
}
