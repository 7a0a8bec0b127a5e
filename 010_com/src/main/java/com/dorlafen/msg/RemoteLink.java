package com.dorlafen.msg;

import com.dorlafen.global.Context;

import java.sql.SQLException;

/**
 * A client's link to a remote server: a pool of connections to it.
 */
public interface RemoteLink {
    /** The handle the server knows this client by. */
    byte[] getData();

    Context getContext();

    RemoteLinkConnection acquireConnection() throws SQLException;

    void releaseConnection(RemoteLinkConnection connection);

    void send(byte command, int part, int start, byte[] data, int off, int len) throws SQLException;
}
