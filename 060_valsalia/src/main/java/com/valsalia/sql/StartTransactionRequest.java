package com.valsalia.sql;

/**
 * Node tagged with type 166, START TRANSACTION, with its options (null for none).
 */
class StartTransactionRequest extends BaseNode {
    TransactionOptions source;

    protected StartTransactionRequest(TransactionOptions value) {
        nodeType = 166;
        source = value;
    }
}
