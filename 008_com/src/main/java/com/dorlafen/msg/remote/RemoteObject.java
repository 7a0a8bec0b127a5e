package com.dorlafen.msg.remote;

import com.dorlafen.msg.ArrayPayload;

import java.sql.SQLException;

/**
 * A ServiceManager's link to the manager it is controlled from: that manager's host and port,
 * the commands sent to it, and closing the link.
 */
public interface RemoteObject {
    String getHost();

    String getPort();

    void sendCommand(ArrayPayload command) throws SQLException;

    void close();
}
