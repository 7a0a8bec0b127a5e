/*
 * Contract for a session held by a MessageConnection: access to its parent connection, its host,
 * database, user, password and source details, a closed test, and close.
 */
package com.dorlafen.msg;

import java.sql.SQLException;

public interface Session extends Event {
    public abstract MessageConnection getConnection();

    public abstract String getHost();

    public abstract String getDatabase();

    public abstract String getUser();

    public abstract String getPassword();

    public abstract String getSource();

    public abstract boolean isClosed();

    public abstract void close() throws SQLException;
}
