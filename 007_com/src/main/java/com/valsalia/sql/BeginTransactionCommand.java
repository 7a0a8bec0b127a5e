package com.valsalia.sql;

/** BEGIN [TRANSACTION] options (type 141): turns auto-commit off. */
class BeginTransactionCommand extends SqlCommand {
    protected TransactionOptions options;

    protected BeginTransactionCommand(TransactionOptions options) {
        this.type = 141;
        this.options = options;
    }

    protected Object getTarget() {
        return null;
    }
}
