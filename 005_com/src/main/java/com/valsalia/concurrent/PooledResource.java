/*
 * Base for resources that keep a small list of reusable objects: recycle returns an object to the
 * list or disposes it when the list is full, and close disposes every entry. Subclasses supply
 * finish, which doInitialize runs, dispose, and acquireInternal, which both public acquire
 * overloads enter with no cause and an attempt count of zero.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public abstract class PooledResource extends AbstractRemoteResource {
public PooledResource(String uri, FileHandle file, final int defCapacity, final int mode, final StorageConfig options)
        throws SQLException {
    // The delayed-close time is raised to at least 30000 ms: 5000 becomes 30000, while 60000 stays
    // 60000.
    super(uri, file, defCapacity, mode, options, options.delayedCloseMillis < 30000 ? 30000
        : options.delayedCloseMillis);
    this.connection = file.url;
    this.options = options;
    // connection and options are assigned before initialize so they are already set when
    // initialization runs.
    this.initialize(defCapacity, options);
}
public synchronized void setCapacity(final int capacity) throws SQLException {
    this.checkNotClosed();
}
protected Url connection;
protected StorageConfig options;
protected Object handle2;
protected void recycle(final Object obj) {
    if (obj != null) {
        // With more than five entries the object is disposed; at five it is still added, so the
        // list stops growing at six.
        if (pool.length() > 5) {
            this.dispose(obj);
        } else {
            synchronized (pool) {
                pool.add(obj);
            }
        }
    }
}
public void close() throws SQLException {
    try {
        this.state = STATE_CLOSING;
        this.releaseAll();
    } finally {
        this.state = STATE_IDLE;
    }
}
protected void releaseAll() {
    if (pool.length() > 0) {
        synchronized (pool) {
            // Walks from the last index down to zero while holding the pool lock, passing each
            // entry to dispose.
            for (int i = pool.length() - 1; i >= 0; i--) {
                Object store = pool.getOrNull(i);
                this.dispose(store);
            }
        }
    }
}
protected abstract void dispose(Object obj);
protected void doInitialize(final int capacity, final StorageConfig options) throws SQLException {
    this.finish();
}

protected abstract void finish() throws SQLException;
protected final com.dorlafen.global.ObjectList pool = new com.dorlafen.global.ObjectList();
public static final int STATE_IDLE     = 1,
                        STATE_OPEN     = 2,
                        STATE_READY    = 3,
                        STATE_CLOSING  = 4,
                        STATE_ERROR    = 5,
                        STATE_BUSY     = 6,
                        STATE_INIT     = 7,
                        STATE_RELEASED = 8,
                        STATE_FAILED   = 9,
                        STATE_DISPOSED = 10;

public Object acquire(final int retry, final Url connection) throws SQLException {
    return acquireInternal(retry, connection, null, null, 0);
}
public Object acquire(final int retry, final Url connection, final Object excluded) throws SQLException {
    return acquireInternal(retry, connection, excluded, null, 0);
}

protected abstract Object acquireInternal(final int retry, final Url connection, Object excluded, Exception cause,
        final int attemptCount) throws SQLException;
}
