/*
 * Wraps an accepted client connection in a ServerConnection, which handshakes during construction,
 * and registers it with the daemon; on SQLException the socket is closed instead.
 */
package com.dorlafen.msg.server;

import com.dorlafen.msg.ClientConnection;

import java.io.IOException;
import java.sql.SQLException;

class IncomingSocketTask implements Runnable {
	ClientConnection socket;

	ChannelDaemon server;

	protected IncomingSocketTask(ClientConnection socket, ChannelDaemon server) {
		this.socket = socket;
		this.server = server;
	}

	@Override
	public final void run() {
		try {
            ServerConnection connection = new ServerConnection(server, socket);
            server.addClient(connection);
		} catch (SQLException e) {
			try {
				socket.close();
			} catch (IOException e1) {
				System.err.println("IncommingSocketTask:" + e1);
			}
		}
		// Drops both references so the finished task keeps neither object alive.
		socket = null;
		server = null;
	}
}
