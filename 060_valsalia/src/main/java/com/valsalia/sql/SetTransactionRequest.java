package com.valsalia.sql;

/**
 * Parsed request 166, SET TRANSACTION with its options.
 */
class SetTransactionRequest extends BaseNode {
    protected TransactionOptions options;

    protected SetTransactionRequest() {
        nodeType = 166;
    }
}
