package com.valsalia.sql.common;

import java.sql.SQLException;

/**
 * Told of a connection's events: 200 opened, 201 closed, 202 a statement starts, 203 it ends,
 * 300 a table is opened (the target is then the table's handle).
 */
public interface TransactionListener {
    void doTransaction(int event, Object target) throws SQLException;
}
