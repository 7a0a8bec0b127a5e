/*
 * Base for pooled, lock-counted resources. Each holds a pool key, a display name and a
 * LockCounter, and is acquired at a level as soon as it is constructed. When a release leaves the
 * counter reporting locked, onReleased calls returnToPool, which puts the object back into
 * getPool() under its key; subclasses may override either step. Once the counter is closed,
 * checkNotClosed makes acquire and changeLockLevel throw.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;
import java.sql.SQLException;

public abstract class ManagedObject implements ManagedResource {
    private String name = null;
    protected String key;
    protected LockCounter lock;

    protected abstract ObjectCache getPool();

    {
        // Runs before the constructor body, whose assignments overwrite these.
        this.key = null;
        this.lock = null;
    }

    public String getName() {
        return this.name;
    }

    public StringBuffer appendKey(StringBuffer sb) {
        return sb.append(this.key);
    }

    protected String getTypeName() {
        return "object";
    }

    /**
     * The counter is built with maxcount and then level is acquired at once, so a new object
     * starts held; an interrupted wait becomes an SQLException.
     */
    public ManagedObject(String key2, String name2, int level, int maxcount) throws SQLException {
        this.key = key2;
        this.name = name2;
        this.lock = new LockCounter(maxcount);
        acquire(level);
    }

    protected void finalize() throws SQLException {
        ObjectCache pool;
        // An object the collector finds still open is passed to its pool's release with false.
        if (!isClosed() && (pool = getPool()) != null) {
            pool.release(this, false);
        }
    }

    public void checkNotClosed() throws SQLException {
        if (this.lock.isClosed()) {
            throw ErrorUtil.create(new StringBuffer().append("Failed to access ").append(getTypeName()).append(" ").append(this.name).append(" for it has been closed.").toString(), 393216);
        }
    }

    public void acquire(int level) throws SQLException {
        checkNotClosed();
        try {
            this.lock.acquire(level);
        } catch (InterruptedException e) {
            throw ErrorUtil.create(new StringBuffer().append("Failed to acquire ").append(getTypeName()).append(" ").append(this.name).toString(), e, 721152);
        }
    }

    public synchronized void release(int level, int putOption) throws SQLException {
        if (this.lock != null) {
            this.lock.release(level);
            // onReleased runs only when isLocked still holds after this release.
            if (this.lock.isLocked()) {
                onReleased(putOption);
            }
        }
    }

    protected void onReleased(int putOption) throws SQLException {
        returnToPool();
    }

    protected void returnToPool() throws SQLException {
        ObjectCache pool = getPool();
        // Subclasses whose getPool returns null store nothing here.
        if (pool != null) {
            pool.put(this.key, this);
        }
    }

    public boolean isClosed() {
        return this.lock.isClosed();
    }

    public void closeLock() {
        this.lock.close();
    }

    public boolean isLocked() {
        return this.lock.isLocked();
    }

    public void changeLockLevel(int srcLevel, int destLevel) throws SQLException {
        checkNotClosed();
        try {
            this.lock.changeLevel(srcLevel, destLevel);
        } catch (InterruptedException e) {
            throw ErrorUtil.create("Failed to change lock level", e, 721152);
        }
    }

    public Object getParent() {
        return null;
    }
}
