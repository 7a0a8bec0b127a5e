package com.dorlafen.msg.remote;

import java.sql.SQLException;

import com.dorlafen.msg.IntArrayResult;

/**
 * The link from a service host to a remote server: where it goes, how to send a command over it,
 * and how to close it.
 */
public abstract class RemoteSession {
    public abstract String getHost();

    public abstract String getPort();

    public abstract void sendPacket(IntArrayResult command) throws SQLException;

    public abstract void close();
}
