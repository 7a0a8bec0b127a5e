package com.dorlafen.msg.core;

import com.dorlafen.msg.BaseSession;
import com.dorlafen.msg.ConnectionInfo;
import com.dorlafen.msg.MessageListener;

import java.sql.SQLException;
import java.util.Vector;

/**
 * A connection as a session: opened on a ConnectionInfo under a listener (the pool, server or
 * service that keeps it), holding what it opened (ItemLists) among its children, and closed once,
 * when onClose does the subclass's own closing.
 */
public abstract class BaseConnection extends BaseSession {
    private volatile boolean closed;

    protected BaseConnection(ConnectionInfo info, MessageListener listener) {
        super(info, listener);
    }

    protected abstract void onClose() throws SQLException;

    /** The child of this connection that is an ItemList with that number, or null. */
    public ItemList findItem(int id) {
        Vector children = getChildren();
        synchronized (children) {
            for (int i = 0; i < children.size(); i++) {
                Object child = children.elementAt(i);
                if (child instanceof ItemList && ((ItemList) child).getId2() == id) {
                    return (ItemList) child;
                }
            }
        }
        return null;
    }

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
