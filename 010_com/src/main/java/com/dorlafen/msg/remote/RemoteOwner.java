package com.dorlafen.msg.remote;

import com.dorlafen.global.Context;
import com.dorlafen.msg.Peer;

import java.sql.SQLException;

/**
 * Opens the sockets of a remote connection itself, or leaves them to the connection's protocol
 * setting by giving null.
 */
public interface RemoteOwner
{
    Peer open(String host, String port, String protocol, int timeout, Context ctx) throws SQLException;
}
