package com.valsalia.sql;

/** SET TRANSACTION: applies its options to the connection (type 138). */
class StartTransaction extends SqlStatement {
    protected final TransactionOptions options;

    protected StartTransaction(TransactionOptions options) {
        this.type = 138;
        this.options = options;
    }

    @Override
    protected Object getTarget() {
        return options;
    }
}
