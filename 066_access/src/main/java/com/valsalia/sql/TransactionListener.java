package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Hears what happens to connections: 200 a connection opened, 201 it closed.
 */
public interface TransactionListener {
    void doTransaction(int event, Object carrier) throws SQLException;
}
