package com.dorlafen.msg;

import java.sql.Connection;

/**
 * Told of the connections the drivers open and close, such as the service that watches them.
 */
public interface MessageLog {
    void connectionOpened(Connection connection);

    void connectionClosed(Connection connection);
}
