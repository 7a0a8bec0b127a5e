package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.collect.ErrorFactory;

/**
 * A connection to a remote database host that ResourceCache shares among the files on it. Each
 * use leases it (acquire, release); left unused for longer than its close delay, it closes its
 * connections and expires, so the cache opens a new one.
 */
public abstract class DbHandleBase implements LeaseEntry {
    private final String name;
    private final String path;
    protected int lockMode;
    protected final int timeout;
    private final int closeDelay;
    /** The leases held; a handle starts held by its opener, as a cached reader does (ConditionInfo). */
    private int users = 1;
    private boolean closed;
    private long lastUsed = System.currentTimeMillis();
    /** Records were written and not yet synced to the storage (a table's endWrite sets it). */
    protected boolean syncPending;

    protected DbHandleBase(String name, String path, int lockMode, int timeout, int closeDelay) {
        this.name = name;
        this.path = path;
        this.lockMode = lockMode;
        this.timeout = timeout;
        this.closeDelay = closeDelay;
    }

    protected abstract String getObjectType();

    protected abstract ResourceCache getPool();

    /** Moves to a lock state; false when the state doesn't change. */
    public abstract boolean trySetState(int state) throws SQLException;

    public abstract void setState(int state) throws SQLException;

    /** Closes the connections held. */
    public abstract void closeEntries() throws SQLException;

    public String getDatabaseName() {
        return path != null ? path : name;
    }

    /** Whether the handle was closed, as the tables test before they are read. */
    public synchronized boolean isClosed() {
        return closed;
    }

    protected synchronized void ensureOpen() throws SQLException {
        if (closed)
            throw ErrorFactory.create("Failed to access " + getObjectType() + " " + getDatabaseName() + " for it has been closed.", 393216);
    }

    public synchronized void touch(int mode) {
        lastUsed = System.currentTimeMillis();
    }

    public synchronized void acquire(int mode) throws SQLException {
        ensureOpen();
        users++;
        lastUsed = System.currentTimeMillis();
    }

    /** Ends a lease, the handle taking the lock state mode again. */
    public void release(int mode, int option) throws SQLException {
        synchronized (this) {
            if (users > 0)
                users--;
            lastUsed = System.currentTimeMillis();
        }
        trySetState(mode);
    }

    /** Ends a lease at lock state level, as release(level, 0). */
    protected void release(int level) throws SQLException {
        release(level, 0);
    }

    /** Whether no one holds a lease on the handle. */
    public synchronized boolean isIdle() {
        return users == 0;
    }

    /** Whether the handle may close now: no one holds it. */
    public boolean canClose() {
        return isIdle();
    }

    public boolean isExpired() {
        synchronized (this) {
            if (closed)
                return true;
            if (users > 0 || System.currentTimeMillis() - lastUsed <= closeDelay)
                return false;
            closed = true;
        }
        try {
            closeEntries();
        } catch (SQLException e) {
            // closed either way; the connections are dropped
        }
        // the handle leaves the cache it is kept in under its name, so that the cache opens a new
        // one (LeaseEntry.isExpired), as an expired reader leaves its cache (ConditionInfo.closeNow)
        ResourceCache pool = getPool();
        if (pool != null) {
            com.valsalia.collect.RowCache cache = pool.getCache();
            synchronized (cache) {
                if (cache.peek(name) == this)
                    cache.remove(name);
            }
        }
        return true;
    }
}
