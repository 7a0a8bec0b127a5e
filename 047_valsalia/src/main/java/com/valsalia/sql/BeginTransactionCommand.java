package com.valsalia.sql;

/**
 * BEGIN, as AbstractConnection runs it (type 136): auto-commit goes off, then its options, or
 * null, apply.
 */
class BeginTransactionCommand extends SqlCommand {
    protected TransactionOptions options;

    protected BeginTransactionCommand(TransactionOptions options) {
        commandType = 136;
        this.options = options;
    }
}
