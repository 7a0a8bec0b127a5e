package com.valsalia.sql;

/**
 * Node tagged with type 166, START TRANSACTION, with its options (null for none).
 */
class QueryHolder2 extends BaseNode {
    TransactionOptions source;

    protected QueryHolder2(TransactionOptions value) {
        nodeType = 166;
        source = value;
    }
}
