/*
 * Expression node with opcode 167 wrapping one TransactionOptions value.
 */
package com.valsalia.sql;

class TypedExpression extends ExpressionBase {
    TransactionOptions expression;

    protected TypedExpression(TransactionOptions expr) {
        opCode = 167;
        expression = expr;
    }
}
