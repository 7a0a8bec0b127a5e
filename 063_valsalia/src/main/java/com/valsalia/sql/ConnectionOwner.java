package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * What hands a TransactionalConnection its physical connection and hears of its errors (missing
 * from the first commit; the members are those TransactionalConnection calls). A null error
 * reports that the handle closed.
 */
public interface ConnectionOwner {
    Connection getConnection(TransactionalConnection handle) throws SQLException;

    void reportError(SQLException e);
}
