package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A resource that one pool hands to every user of the same key, such as an opened database file.
 * It is closed when its last user releases it.
 */
public abstract class SharedResource {
    private final String name;
    private final String path;
    protected final int mode;
    protected final int timeout;
    protected final int maxQueue;
    /**
     * The key the pool holds this resource under; null once it left the pool.
     */
    protected Object poolEntry;
    int users;
    private boolean closed;

    protected SharedResource(String name, String path, int mode, int timeout, int maxQueue) {
        this.name = name;
        this.path = path;
        this.mode = mode;
        this.timeout = timeout;
        this.maxQueue = maxQueue;
    }

    /**
     * What the resource is, for messages.
     */
    protected abstract String getKind();

    protected abstract ResourcePool getPool();

    public abstract void close() throws SQLException;

    public abstract boolean checkPage(int page) throws SQLException;

    /**
     * The file path the resource was opened on.
     */
    public String getName() {
        return path != null ? path : name;
    }

    protected void ensureOpen() throws SQLException {
        if (closed) {
            throw SQLState.SQLException("Failed to access " + getKind() + " " + getName() + " for it has been closed.", 0x60000);
        }
    }

    /**
     * One user is done with the resource; the last one closes it and takes it out of the pool.
     */
    public void release() throws SQLException {
        if (getPool().release(this)) {
            closed = true;
            close();
        }
    }
}
