package com.valsalia.sql;

/**
 * Parsed request 166, START TRANSACTION with its options.
 */
class StartTransactionRequest extends BaseNode {
    protected TransactionOptions options;

    protected StartTransactionRequest() {
        nodeType = 166;
    }
}
