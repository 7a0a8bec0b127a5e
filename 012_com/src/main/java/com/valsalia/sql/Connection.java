package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The engine's connection as a row lock sees it: it locks and unlocks rows by key.
 */
public interface Connection {
    /**
     * Locks the row for the reference, giving the lock's id, or null when another holder owns it.
     */
    Object tryLock(Object key, Object reference) throws SQLException;

    void unlock(Object key, Object lockId) throws SQLException;
}
