package com.valsalia.sql;

/** SET TRANSACTION, as AbstractConnection runs it (type 135): its options, or null. */
class SetTransactionCommand extends SqlCommand {
    protected TransactionOptions options;

    protected SetTransactionCommand(TransactionOptions options) {
        commandType = 135;
        this.options = options;
    }
}
