/*
 * Decides what happens to a pooled statement when it is released and reacts to sweep events for
 * it. A timeout of zero falls back to the constructor's default. A negative value returns the
 * statement to the pool at once, and any other value hands it to a ResourceSweeper. Two static
 * sweepers are shared by every instance and built lazily under one class-wide lock; each instance
 * picks one by its poolShared flag.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

import com.dorlafen.global.Grid;

public abstract class AbstractPooledStatement extends PooledObject implements Grid {
    protected static final int STATE_NEW = 1;
    protected static final int STATE_OPEN = 2;
    protected static final int STATE_CLOSED = 3;
    protected static final int STATE_ERROR = 4;

    private static transient Object poolLock = new Object();

    protected static final int STATE_READY = 1;
    private int defaultTimeout;
    protected boolean poolShared = true;
    private static transient com.dorlafen.global.ResourceSweeper sharedPool = null;
    private static transient com.dorlafen.global.ResourceSweeper privatePool = null;

    protected AbstractPooledStatement(String prefix, String tableName, int flags, int userId, int timeout) throws SQLException {
        super(prefix, tableName, flags, userId);
        this.defaultTimeout = timeout;
    }

    @Override
    protected void onReleased(int timeout) throws SQLException {
        // Example: with a default of 30, onReleased(0) schedules with 30; with a default of -1,
        // the same call goes straight back to the pool.
        if (timeout == 0) {
            timeout = defaultTimeout;
        }
        if (timeout < 0)
            returnToPool();
        else {
            com.dorlafen.global.ResourceSweeper pool;
            // The sweepers are static, so creating them must be serialized across all instances,
            // not just this one.
            synchronized (poolLock) {
                if (poolShared) {
                    if (sharedPool == null) {
                        sharedPool = new com.dorlafen.global.ResourceSweeper();
                    }
                    pool = sharedPool;
                } else {
                    if (privatePool == null) {
                        privatePool = new com.dorlafen.global.ResourceSweeper();
                    }
                    pool = privatePool;
                }
            }
            // Called outside the lock, passing event code 1, the timeout and the poolShared flag.
            pool.schedule(this, 1, timeout, poolShared);
        }
    }

    @Override
    public synchronized void handleEvent(int events) {
        // Only event 1 that canHandle rejects gets past here; a failure while returning to the
        // pool is swallowed.
        if (canHandle(events))
            return;
        if (events == 1) {
            try {
                returnToPool();
            } catch (SQLException e) {
                // ignored
            }
        }
    }

    @Override
    public boolean canHandle(int events) {
        // For event 1 this is true while the lock is free or the statement is still open; every
        // other event code counts as handled.
        if (events == 1)
            return lock.isFree() || !isClosed();
        return true;
    }

    @Override
    public boolean isHeld(int events) {
        if (events == 1)
            return lock.isHeld();
        return false;
    }
}
