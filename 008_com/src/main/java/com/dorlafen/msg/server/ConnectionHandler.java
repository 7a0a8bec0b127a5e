package com.dorlafen.msg.server;

import com.dorlafen.msg.MessageSocket;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Serves one accepted connection: the handshake, then the session's read loop until it ends. A
 * failed handshake closes the socket.
 */
public class ConnectionHandler implements Runnable {
    private final MessageSocket socket;
    private final AbstractChannelDaemon daemon;

    public ConnectionHandler(MessageSocket socket, AbstractChannelDaemon daemon) {
        this.socket = socket;
        this.daemon = daemon;
    }

    @Override
    public void run() {
        ServerSession session;
        try {
            session = new ServerSession(daemon, socket);
        } catch (SQLException e) {
            System.err.println(new java.util.Date() + " ChannelDaemon: " + e.getMessage());
            try {
                socket.close();
            } catch (IOException ignore) {
            }
            return;
        }
        session.run();
    }
}
