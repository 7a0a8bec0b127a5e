package com.valsalia.msg;

import java.sql.SQLException;

/**
 * A connection a message server's service holds for a remote client, as the server's control
 * command 201 closes it.
 */
public interface RemoteConnection {
    void close() throws SQLException;
}
