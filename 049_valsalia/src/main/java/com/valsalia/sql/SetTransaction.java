package com.valsalia.sql;

/**
 * The SET TRANSACTION statement: opcode 167 with its options, which BaseConnection applies as it
 * stands (the TypedExpression form turns auto-commit off first). Written from the parser's action
 * and BaseConnection.
 */
class SetTransaction extends ExpressionBase {
    TransactionOptions options;

    protected SetTransaction(TransactionOptions options) {
        opCode = 167;
        this.options = options;
    }
}
