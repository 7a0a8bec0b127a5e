package com.valsalia.sql;

/**
 * START TRANSACTION: turns autocommit off and sets the transaction's options.
 */
public class BeginStatement extends SqlStatement {
    public TransactionOptions options;

    public BeginStatement(TransactionOptions options) {
        this.type = SymbolID.START_TRANSACTION;
        this.options = options;
    }
}
