package com.valsalia.sql;

/** SET TRANSACTION: applies its options to the connection (type 138). */
class SetTransaction extends SqlStatement {
    protected final TransactionOptions options;

    protected SetTransaction(TransactionOptions options) {
        this.type = 138;
        this.options = options;
    }

    @Override
    protected Object getTarget() {
        return options;
    }
}
