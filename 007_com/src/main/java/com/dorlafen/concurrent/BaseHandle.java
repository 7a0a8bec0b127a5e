package com.dorlafen.concurrent;

import com.dorlafen.global.ExceptionFactory;

import java.sql.SQLException;

/**
 * Something a connection opens and shares: a table, a session with a server, a compressed file.
 * It has a name, what it is opened on (a path or URL), its access mode and flags, and the
 * milliseconds it may stay unused (limit) before it is let go. Users count themselves in with
 * retain and out with release; the last one out closes it.
 */
public abstract class BaseHandle {
    protected final String name;
    protected final String type;
    protected int mode;
    protected int flags;
    protected int limit;
    protected long lastUsed;
    protected int users = 1;
    protected boolean closed;

    protected BaseHandle(String name, String type, int mode, int flags, int limit) {
        this.name = name;
        this.type = type;
        this.mode = mode;
        this.flags = flags;
        this.limit = limit;
        this.lastUsed = System.currentTimeMillis();
    }

    /** Marks the handle as just used. */
    protected void touch() {
        lastUsed = System.currentTimeMillis();
    }

    public String getDisplayName() {
        return type == null ? name : name + " (" + type + ")";
    }

    public String getTableName() {
        return name;
    }

    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }

    /** Whether it has stayed unused longer than its limit. */
    public boolean isIdle() {
        return users <= 0 && limit > 0 && System.currentTimeMillis() - lastUsed > limit;
    }

    public boolean isClosed() {
        return closed;
    }

    protected void checkOpen() throws SQLException {
        if (closed) {
            throw ExceptionFactory.create(getDisplayName() + " has been closed.", 393216);
        }
    }

    protected void ensureOpen() throws SQLException {
        checkOpen();
    }

    public synchronized void retain() {
        users++;
        touch();
    }

    /** Counts one user out; closes the handle when none is left. */
    public void releaseHandle() throws SQLException {
        boolean last;
        synchronized (this) {
            users--;
            last = users <= 0 && !closed;
            touch();
        }
        if (last) {
            closeHandle();
        }
    }

    /** Closes the handle whoever uses it. */
    public void closeHandle() throws SQLException {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        onClose();
    }

    /** What closing lets go of. */
    protected void onClose() throws SQLException {
    }
}
