package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An object kept in an ObjectCache and shared by its users: each user opens (acquires) it and
 * releases it; with no user left it is closed at once, or after the delay its release asks for
 * if no one opens it again before.
 */
public abstract class BaseCacheEntry implements CacheItem {
    private static final Timer closer = new Timer("delayed close", true);

    /** Its key in the cache. */
    protected final String key;
    private final String displayName;
    /** The lock mode it was opened with. */
    protected int lockMode;
    /** The access mode it is used in now. */
    protected int accessMode;
    protected int timeout;
    protected int delayedCloseMillis;
    /** True when it holds changes not written yet. */
    protected boolean dirty;
    private int users = 1;
    private boolean closed;
    private TimerTask pendingClose;

    protected BaseCacheEntry(String key, String displayName, int lockMode, int timeout, int delayedCloseMillis) {
        this.key = key;
        this.displayName = displayName;
        this.lockMode = lockMode;
        this.accessMode = lockMode;
        this.timeout = timeout;
        this.delayedCloseMillis = delayedCloseMillis;
    }

    /** The cache it is shared through. */
    protected abstract ObjectCache getCache();

    public abstract void close() throws SQLException;

    public String getDisplayName() {
        return displayName;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized boolean isIdle() {
        return users == 0;
    }

    protected synchronized void checkNotClosed() throws SQLException {
        if (closed) {
            throw SQLState.SQLException("Failed to access " + displayName + " for it has been closed.", 393216);
        }
    }

    protected void ensureOpen() throws SQLException {
        checkNotClosed();
    }

    public synchronized void setAccessMode(int mode) throws SQLException {
        checkNotClosed();
        accessMode = mode;
    }

    public synchronized void open(int mode) throws SQLException {
        checkNotClosed();
        if (pendingClose != null) {
            pendingClose.cancel();
            pendingClose = null;
        }
        users++;
    }

    /** One more user. */
    public void acquire(int mode) throws SQLException {
        open(mode);
    }

    /**
     * One user less. The last one closes it, after delay ms when delay is positive (unless it is
     * opened again before).
     */
    public void release(int mode, int delay) throws SQLException {
        synchronized (this) {
            if (closed || users == 0) {
                return;
            }
            if (--users > 0) {
                return;
            }
            if (delay > 0) {
                pendingClose = new TimerTask() {
                    public void run() {
                        try {
                            getCache().releaseEntry(key, BaseCacheEntry.this);
                        } catch (SQLException e) {
                            java.sql.DriverManager.println(e.getMessage());
                        }
                    }
                };
                closer.schedule(pendingClose, delay);
                return;
            }
        }
        getCache().releaseEntry(key, this);
    }

    public synchronized boolean isReleasable() {
        return users == 0 && !closed;
    }

    public synchronized boolean isFailed() {
        return closed;
    }

    /**
     * State 1 ends the entry now (as when what it stands for is removed): it is closed and taken
     * out of the cache. Other states change nothing.
     */
    public void setState(int state, int delay) throws SQLException {
        if (state == 1) {
            dispose();
        }
    }

    public void dispose() throws SQLException {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            if (pendingClose != null) {
                pendingClose.cancel();
                pendingClose = null;
            }
        }
        try {
            close();
        } finally {
            getCache().removePlaceholder(key);
        }
    }

    public String toString() {
        return displayName;
    }
}
