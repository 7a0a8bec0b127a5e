package com.valsalia.sql;

/**
 * A driver connection as the tables see it: the transaction their changes belong to.
 */
public interface SqlConnection {
    Transaction getTransaction();
}
