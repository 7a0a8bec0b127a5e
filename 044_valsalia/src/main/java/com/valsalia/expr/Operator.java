/*
 * Declares the precedence and nullability queries that UnaryExpr and BinaryExpr implement.
 */
package com.valsalia.expr;

public interface Operator {
    int getPrecedence();
    boolean isNullable();
}
