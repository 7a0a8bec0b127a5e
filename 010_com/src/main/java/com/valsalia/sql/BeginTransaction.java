package com.valsalia.sql;

/**
 * BEGIN TRANSACTION: ends autocommit, then applies its options, null when it has none (type 139).
 */
class BeginTransaction extends SqlStatement {
    protected final TransactionOptions options;

    protected BeginTransaction(TransactionOptions options) {
        this.type = 139;
        this.options = options;
    }

    @Override
    protected Object getTarget() {
        return options;
    }
}
