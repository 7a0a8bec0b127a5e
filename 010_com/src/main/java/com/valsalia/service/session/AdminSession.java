package com.valsalia.service.session;

import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.Session;

import java.sql.SQLException;

/**
 * A session of a served connection as the admin side sees it: made from the remote "session
 * opened" event (its id and the host, database, user and password it was opened with), and closed
 * on the "session closed" event.
 */
public class AdminSession implements Session {
    private final int id;
    private final String host;
    private final String database;
    private final String user;
    private final String password;
    private final MessageConnection connection;
    private boolean closed;

    public AdminSession(int id, String host, String database, String user, String password,
            MessageConnection connection) {
        this.id = id;
        this.host = host;
        this.database = database;
        this.user = user;
        this.password = password;
        this.connection = connection;
    }

    @Override
    public int getId2() {
        return id;
    }

    @Override
    public Server getServer() {
        return connection == null ? null : connection.getServer();
    }

    @Override
    public MessageConnection getConnection() {
        return connection;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getDatabase() {
        return database;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public String getPassword() {
        return password;
    }

    /** The event carries no source. */
    @Override
    public String getSource() {
        return null;
    }

    @Override
    public synchronized boolean isClosed() {
        return closed;
    }

    /** Marks the session closed and tells its connection (301), which drops it and passes it on. */
    @Override
    public void close() throws SQLException {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        if (connection != null) {
            connection.dispatch(301, this);
        }
    }
}
