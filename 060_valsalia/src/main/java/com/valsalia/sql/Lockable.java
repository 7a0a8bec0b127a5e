package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A change a transaction holds: locked when registered, applied at commit, undone at rollback.
 */
public interface Lockable {
    boolean lock() throws SQLException;

    void commit() throws SQLException;

    void rollback() throws SQLException;
}
