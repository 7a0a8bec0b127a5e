package com.valsalia.sql;

/**
 * SET TRANSACTION: sets the connection's isolation and read-only mode.
 */
public class TransactionStatement extends SqlStatement {
    public TransactionOptions options;

    public TransactionStatement(TransactionOptions options) {
        this.type = SymbolID.SET_TRANSACTION;
        this.options = options;
    }
}
