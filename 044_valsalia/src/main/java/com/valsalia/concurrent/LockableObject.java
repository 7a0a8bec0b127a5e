package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Base of the resources shared through a KeyedLockManager: it counts its users, and when the last
 * one releases it (or it is unregistered) the manager recycles it and keeps its value under its
 * key.
 */
public abstract class LockableObject implements Lockable {
    /** The key of the resource in its manager. */
    protected String key;
    /** The name the resource is shown by in messages. */
    protected String objectName;
    /** The mode the first user opened it in. */
    protected int sharingMode;
    /** The lock timeout in milliseconds, or a time to live. */
    protected int timeout;
    private int users = 0;
    private boolean closed = false;

    protected LockableObject(String key, String objectName, int sharingMode, int timeout) {
        this.key = key;
        this.objectName = objectName;
        this.sharingMode = sharingMode;
        this.timeout = timeout;
        this.users = 1;
    }

    /** The manager that keeps this resource; null when none does. */
    protected abstract KeyedLockManager getRegistry();

    public String getKey() {
        return key;
    }

    public String getObjectName() {
        return objectName;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void markClosed() {
        closed = true;
    }

    public synchronized boolean isFree() {
        return users <= 0;
    }

    public synchronized int getLockCount() {
        return users;
    }

    public synchronized void acquire(int mode) throws SQLException {
        if (closed) {
            throw com.valsalia.global.SQLState.SQLException("Failed to access " + objectName + " for it has been closed.", 393216);
        }
        users++;
    }

    /** Fails when the resource has been closed. */
    public void checkOpen() throws SQLException {
        if (isClosed()) {
            throw com.valsalia.global.SQLState.SQLException("Failed to access " + objectName + " for it has been closed.", 393216);
        }
    }

    /**
     * Gives back one use taken in the given mode; unlockAs is the mode the user held it in, -1 for
     * none. The last release closes the resource through its manager.
     */
    public void release(int mode, int unlockAs) throws SQLException {
        boolean last;
        synchronized (this) {
            users--;
            last = users <= 0 && !closed;
        }
        if (last) {
            close();
        }
    }

    /** Moves this user's hold from one sharing mode to another. */
    public synchronized void switchMode(int from, int to) throws SQLException {
        checkOpen();
        sharingMode = to;
    }

    /** Closes the resource however many users it has. */
    public void unregister() throws SQLException {
        synchronized (this) {
            users = 0;
        }
        close();
    }

    private void close() throws SQLException {
        KeyedLockManager registry = getRegistry();
        if (registry != null) {
            registry.finishAndStore(this);
        } else {
            try {
                recycle();
            } finally {
                markClosed();
            }
        }
    }

    /** Keeps the resource open for later users. */
    protected void register() throws SQLException {
        KeyedLockManager registry = getRegistry();
        if (registry != null) {
            registry.finishLoad(key, this);
        }
    }
}
