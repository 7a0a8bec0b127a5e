package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * An open table or reader that a Cache shares between the cursors of all connections. Each
 * cursor holds a handle; when the last one goes, the resource is closed at once or, when asked,
 * kept idle in the cache for the next cursor.
 */
public abstract class SharedResource {
    protected final String key;
    protected final String name;
    protected final int openMode;
    protected final int lockType;
    protected final int timeout;
    private int handles;

    protected SharedResource(String key, String name, int openMode, int lockType, int timeout) {
        this.key = key;
        this.name = name;
        this.openMode = openMode;
        this.lockType = lockType;
        this.timeout = timeout;
    }

    /** The cache this resource is shared in. */
    protected abstract Cache getCache();

    /** Closes the resource's files. */
    public abstract void release() throws SQLException;

    synchronized void addHandle() {
        handles++;
    }

    public synchronized int getHandleCount() {
        return handles;
    }

    /**
     * Gives a handle back. When it was the last one, a negative delay closes the resource and
     * drops it from the cache; otherwise it stays there idle.
     */
    public void release(int mode, int delay) throws SQLException {
        boolean last;
        synchronized (this) {
            if (handles > 0) {
                handles--;
            }
            last = handles == 0;
        }
        if (last && delay < 0) {
            if (getCache() == null || getCache().remove(key, this)) {
                release();
            }
        }
    }
}
