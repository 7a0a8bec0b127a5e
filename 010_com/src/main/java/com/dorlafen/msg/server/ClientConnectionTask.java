package com.dorlafen.msg.server;

import com.dorlafen.msg.Peer;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Serves one accepted connection of a server channel until it closes.
 */
public class ClientConnectionTask implements Runnable {
    private final Peer socket;
    private final ServerChannel owner;

    public ClientConnectionTask(Peer socket, ServerChannel owner) {
        this.socket = socket;
        this.owner = owner;
    }

    @Override
    public void run() {
        ClientConnection connection;
        try {
            connection = new ClientConnection(owner, socket);
        } catch (SQLException e) {
            try {
                socket.close();
            } catch (IOException e2) {
                // already closed
            }
            return;
        }
        owner.addConnection(connection);
        connection.run();
    }
}
