package com.valsalia.sql.common;

import com.valsalia.global.SQLState;
import com.valsalia.storage.DatabaseConfig;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * The base of the driver's connections (in no file; written from AbstractConnection and the text
 * driver's TextDatabase): it holds the connection's settings and the handles of the tables it has
 * open, knows whether it is closed (every call past close fails through ensureOpen), gives the
 * charset its names and text are stored in, and tells its listener, when one is set, of its events
 * (the connection opened or closed, a table opened, a batch or a commit run) with their source,
 * and the mode it opens its files in by default (getOpenFlags).
 */
public abstract class ConnectionBase implements Connection {
    /**
     * Told of a connection's events by number: 200 the connection opened, 201 it closed, 202
     * a batch run, 203 a commit, 300 a table opened.
     */
    public interface Listener {
        void handleEvent(int event, Object source);
    }

    protected DatabaseConfig config;
    protected final Vector openHandles = new Vector();
    protected volatile boolean closed = false;
    protected Listener listener = null;

    protected ConnectionBase(DatabaseConfig config, Properties props, ConnectionInfo info) {
        this.config = config;
    }

    public void ensureOpen() throws SQLException {
        if (closed)
            throw SQLState.SQLException("The connection has been closed.", 393216);
    }

    protected String getCharset() {
        return config.charset;
    }

    /**
     * The mode the connection opens its files and tables in by default: the settings' options,
     * which the table factory hands a new table in the same place.
     */
    protected int getOpenFlags() {
        return config.options;
    }

    public void notifyEvent(int event, Object source) {
        Listener l = listener;
        if (l != null)
            l.handleEvent(event, source);
    }
}
