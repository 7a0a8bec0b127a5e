package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * A database-level file held in a lock mode (BaseConnection.lockDatabase); release gives the lock
 * back.
 */
public interface DatabaseLock {
    void release(int mode, int lookupMode) throws SQLException;
}
