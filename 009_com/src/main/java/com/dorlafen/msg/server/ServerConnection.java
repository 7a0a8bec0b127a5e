/*
 * Handles one accepted client: packets and data frames go to the owning ChannelDaemon, and the
 * connection removes itself from the daemon when marked closed. The constructor handshakes over
 * the socket before scheduling itself on the daemon's server. If the handshake throws, the
 * connection is never scheduled. isClosed also reports true once the daemon is stopped.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.msg.ClientConnection;
import com.dorlafen.msg.ProtocolHandler;

import java.sql.SQLException;

public class ServerConnection extends ProtocolHandler {
	short state = 0;

	private ChannelDaemon owner;

	@Override
	protected boolean isClient() {
		return true;
	}

	@Override
	protected void handlePacket(ByteBuilder buffer) {
		owner.sendMessage(buffer);
	}

	@Override
	protected void handleData(byte[] data, int offset, int length,
			ByteBuilder buffer) {
		owner.processIncoming(new ServerChannel(this, data, offset,
				length, buffer));
	}

	@Override
	protected int adjustTimeout(int timeout) {
		return timeout;
	}

	@Override
	public boolean isClosed() {
		return super.isClosed() || owner.isStopped();
	}

	@Override
	public void markClosed() {
		super.markClosed();
		owner.removeClient(this);
	}

	public ChannelDaemon getOwner() {
		return owner;
	}

    public ServerConnection(ChannelDaemon owner, ClientConnection socket) throws SQLException {
		super(socket);
		this.owner = owner;
		handshake();
		owner.server.runTask(this);
	}
}
