package com.valsalia.expression;

/**
 * An operator node that knows how tightly it binds, as Predicate and ListExpr are: the text of an
 * operand binding more loosely is parenthesized, and a boolean operator is a condition. Written
 * from Predicate, ListExpr and Evaluator.
 */
public interface Precedable {
    int getPrecedence();

    boolean isBooleanOperator();
}
