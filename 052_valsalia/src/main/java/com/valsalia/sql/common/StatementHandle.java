package com.valsalia.sql.common;

/**
 * A table handle a connection keeps as its child while it is open.
 */
public interface StatementHandle extends PoolEvent {
    int getTableId();

    boolean isClosed();
}
