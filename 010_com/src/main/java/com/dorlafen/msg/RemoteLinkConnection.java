package com.dorlafen.msg;

import java.sql.SQLException;

/**
 * A connection of a client to a remote server, taken from its pool to send packets.
 */
public interface RemoteLinkConnection {
    void send(byte command, int part, int start, byte[] data, int off, int len) throws SQLException;

    /** Sends a packet of a queued message: PRIORITY is the command byte. */
    void writePacket(int priority, int type, int id, byte[] data, int off, int len) throws SQLException;

    void flush() throws SQLException;

    boolean isClosed();

    /** Closes the connection. */
    void release();
}
