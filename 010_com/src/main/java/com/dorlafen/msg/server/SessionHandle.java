package com.dorlafen.msg.server;

import java.sql.SQLException;

/**
 * A session that a remote admin client opened; closing it ends the client's access.
 */
public interface SessionHandle {
    void close() throws SQLException;
}
