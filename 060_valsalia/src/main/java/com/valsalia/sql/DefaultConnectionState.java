package com.valsalia.sql;

/**
 * The state a connection starts with: no transaction, auto-commit on.
 */
public class DefaultConnectionState extends TransactionState {
    protected final BaseConnection connection;

    public DefaultConnectionState(BaseConnection connection) {
        this.connection = connection;
    }
}
