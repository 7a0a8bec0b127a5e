package com.valsalia.concurrent;

import java.sql.SQLException;

/** The lock a statement holds on one row it is changing (StatementBase.takeLock), until released. */
public class RowLock {
    private final Object rowKey;
    private LockHandle lock;

    public RowLock(Object rowKey, LockHandle lock) {
        this.rowKey = rowKey;
        this.lock = lock;
    }

    public void release() throws SQLException {
        LockHandle held = lock;
        lock = null;
        LockHandle.release(held);
    }
}
