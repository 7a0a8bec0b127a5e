package com.dorlafen.msg.core;

import com.dorlafen.msg.BaseSession;
import com.dorlafen.msg.ConnectionInfo;
import com.dorlafen.msg.MessageListener;

import java.sql.SQLException;

/**
 * A connection as a session: opened on a ConnectionInfo under a listener (the pool, server or
 * service that keeps it), and closed once, when onClose does the subclass's own closing.
 */
public abstract class BaseConnection extends BaseSession {
    private volatile boolean closed;

    protected BaseConnection(ConnectionInfo info, MessageListener listener) {
        super(info, listener);
    }

    protected abstract void onClose() throws SQLException;

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public void close() throws SQLException {
        if (!closed) {
            closed = true;
            onClose();
        }
    }
}
