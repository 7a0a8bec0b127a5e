package com.valsalia.sql;

/** SET TRANSACTION options (type 142). */
class SetTransactionCommand extends SqlCommand {
    protected TransactionOptions options;

    protected SetTransactionCommand(TransactionOptions options) {
        this.type = 142;
        this.options = options;
    }

    protected Object getTarget() {
        return null;
    }
}
