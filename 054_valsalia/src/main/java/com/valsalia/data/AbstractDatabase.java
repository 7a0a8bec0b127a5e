package com.valsalia.data;

import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Base of a file opened for the connections that share it through a cache: its URL, path, access
 * mode, open timeout and settings, and whether it has changed since it was loaded.
 */
public abstract class AbstractDatabase {

    protected final String url;
    protected String path;
    protected int accessMode;
    protected final int timeout;
    protected final Properties properties;
    protected boolean modified;
    /** How many opens and tables hold the file now. */
    private int users;

    protected AbstractDatabase(String url, String path, int accessMode, int timeout, Properties properties) {
        this.url = url;
        this.path = path;
        this.accessMode = accessMode;
        this.timeout = timeout;
        this.properties = properties;
    }

    /** The cache this file is shared through. */
    protected abstract InstanceCache getCache();

    /** Saves and lets go of the file. */
    public abstract void close() throws SQLException;

    /** One more user holds the file in mode. */
    public synchronized void acquireLock(int mode) {
        users++;
    }

    /**
     * A user lets go of the file; when none is left, the file leaves the cache and is closed, so
     * the next open reads it again.
     */
    public void releaseLock(int mode, Object owner) throws SQLException {
        synchronized (this) {
            if (--users > 0) {
                return;
            }
        }
        getCache().remove(this);
        close();
    }

    protected String getName() {
        return path;
    }

    /** Refuses a file that has been closed for good. */
    protected void checkValid() throws SQLException {
        if (path == null) {
            throw SQLState.SQLException("The " + url + " has been closed.", 393216);
        }
    }
}
