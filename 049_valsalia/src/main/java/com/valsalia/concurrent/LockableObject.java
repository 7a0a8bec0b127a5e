/*
 * Ties a named object's life to a LockCounter. The constructor creates the counter and acquires it
 * in the given mode, and acquire and changeLock first check that it is open. unlock releases a
 * mode; once the counter is idle, it calls onReleased, which by default passes the object to the
 * manager's closeIfIdle. finalize hands the object to the manager's finishEntry.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Base for named objects guarded by a lock counter.
 */
public abstract class LockableObject implements Lockable {
    private String description = null;
    protected String name = null;
    protected LockCounter lock = null;

    protected abstract EntryCache getManager();

    public String getDescription() {
        return description;
    }

    public StringBuffer appendName(StringBuffer sb) {
        return sb.append(name);
    }

    protected String getTypeName() {
        return "object";
    }

    /**
     * maxOps goes to the counter; a failed first acquire makes the constructor throw.
     */
    public LockableObject(String name, String description, int mode,
                          int maxOps) throws SQLException {
        this.name = name;
        this.description = description;
        this.lock = new LockCounter(maxOps);
        acquire(mode);
    }

    protected void finalize() throws SQLException {
        deregister();
    }

    public void checkOpen() throws SQLException {
        if (lock.isClosed()) {
            throw SQLState.SQLException("Failed to access " + getTypeName() +

                                        " " + description +

                                        " for it has been closed.",

                                        393216);
        }
    }

    /**
     * An interrupted wait becomes an SQLException with code 721152 and the interrupt as its cause.
     */
    public void acquire(int mode) throws SQLException {
        checkOpen();
        try {
            lock.acquire(mode);
        } catch (InterruptedException ex) {
            throw SQLState.SQLException(

                "Failed to acquire " + getTypeName() + " " + description,

                ex, 721152);

        }
    }

    /**
     * Synchronized, so no other unlock or resetLock on this object runs between the release and
     * the idle check; a null counter makes it a no-op.
     */
    public synchronized void unlock(int mode, int level) throws SQLException {
        if (lock == null) {
            return;
        }
        lock.release(mode);
        if (lock.isIdle()) {
            onReleased(level);
        }
    }

    /**
     * The level is ignored here, and the object is simply offered back to its manager.
     */
    protected void onReleased(int level) throws SQLException {
        register();
    }

    protected void register() throws SQLException {
        getManager().closeIfIdle(name, this);
    }

    public boolean isClosed() {
        return lock.isClosed();
    }

    public void deregister() throws SQLException {
        getManager().finishEntry(this);
    }

    public synchronized void resetLock() {
        lock.reset();
    }

    public boolean isLocked() {
        return lock.isIdle();
    }

    /**
     * Moves a held lock from oldMode to newMode, failing first if the counter is closed.
     */
    public void changeLock(int oldMode, int newMode) throws SQLException {
        checkOpen();
        try {
            lock.change(oldMode, newMode);
        } catch (InterruptedException ex) {
            throw SQLState.SQLException("Failed to change lock level", ex,

                                        721152);

        }
    }

    public Object getLockHolder() {
        return null;
    }
}
