package com.valsalia.sql;

/**
 * An expression that is a column of the current row.
 */
public interface ColumnExpression extends Expression {
    ColumnDefinition getColumn();
}
