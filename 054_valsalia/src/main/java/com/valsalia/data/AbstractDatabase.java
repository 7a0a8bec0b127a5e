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

    protected AbstractDatabase(String url, String path, int accessMode, int timeout, Properties properties) {
        this.url = url;
        this.path = path;
        this.accessMode = accessMode;
        this.timeout = timeout;
        this.properties = properties;
    }

    /** The cache this file is shared through. */
    protected abstract InstanceCache getCache();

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
