package com.dorlafen.msg;

import java.sql.Connection;

/**
 * Told when the driver opens and closes connections, as a server or admin window would be.
 */
public interface MessageHandler {
    void connectionOpened(Connection connection);

    void connectionClosed(Connection connection);
}
