package com.valsalia.sql;

/**
 * A statement that is a bare expression (missing from the first commit, written from the parser
 * actions that build it, the connection that evaluates it into a one-row result, and SqlEvaluator,
 * which reads the parsed expression of an index or function key from it); its type code is 84.
 */
class ExpressionStatement extends ClauseBase
{
    protected ExpressionStatement(Object expression)
    {
        type = 84;
        this.expression = expression;
    }

    Object expression;
}
