package com.valsalia.sql;

/**
 * What changes a table's records for a connection: a statement or an updatable result set, in its
 * transaction.
 */
public interface ConnectionHandle {
    TransactionContext getTransaction();
}
