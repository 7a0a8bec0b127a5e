package com.valsalia.sql.common;

import com.valsalia.global.ConnectionSettings;
import com.valsalia.global.ErrorFactory;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.RemoteStatement;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The base of a connection to a message server (RemoteConnection2): the database its URL names,
 * the listener its transactions are reported to, and whether it is closed.
 */
public abstract class AbstractConnection implements GetServerInterface {
    protected ConnectionSettings connectionInfo;
    protected RemoteStatement listener;
    protected boolean closed;

    protected AbstractConnection(ConnectionSettings settings, Properties properties, RemoteStatement listener) {
        this.connectionInfo = settings;
        this.listener = listener;
    }

    /** The settings of the URL the connection was opened by. */
    public ConnectionSettings getConnectionInfo() {
        return connectionInfo;
    }

    public void ensureOpen() throws SQLException {
        if (closed)
            throw ErrorFactory.create("Try to use a closed connection.", 32768);
    }

    protected void doTransaction(int type, GetServerInterface source) throws SQLException {
        if (listener != null)
            listener.doTransaction(type, source);
    }
}
