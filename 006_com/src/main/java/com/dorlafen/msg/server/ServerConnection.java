package com.dorlafen.msg.server;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.msg.ServiceConnection;
import com.dorlafen.msg.Packet;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The server's end of one client connection: whole frames are written to the client, a failed
 * write reported as an SQLException.
 */
public class ServerConnection {
	private final ServiceConnection connection;

	public ServerConnection(ServiceConnection connection) {
		this.connection = connection;
	}

	public boolean isClosed() {
		return connection.isClosed();
	}

	public void write(byte[] bytes, int offset, int length) throws SQLException {
		try {
			connection.write(Packet.TYPE_REPLY, 0, 0, bytes, offset, length);
			connection.flush();
		} catch (IOException e) {
			throw ErrorFactory.create("Failed to write to " + connection.getRemoteAddress() + ": " + e.getMessage(), e, 393216);
		}
	}
}
