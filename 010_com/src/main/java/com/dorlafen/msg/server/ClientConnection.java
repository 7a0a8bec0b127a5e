package com.dorlafen.msg.server;

import com.dorlafen.global.SerialBuffer;
import com.dorlafen.msg.Peer;
import com.dorlafen.msg.SocketConnection;

import java.sql.SQLException;

public class ClientConnection extends SocketConnection {
	@Override
	protected boolean isPersistent() {
		return true;
	}

	@Override
	protected void onEvent(SerialBuffer msg) {
		owner.sendEvent(msg);
	}

	@Override
	protected void onData(byte[] data, int offset, int length, SerialBuffer msg) {
		owner.handleMessage(new ClientRequest(this, data, offset, length, msg));
	}

	@Override
	public boolean isClosed() {
		return super.isClosed() || owner.isStopped();
	}

	@Override
	public void release() {
		super.release();
		owner.removeConnection(this);
	}

	short channelId = 0;
	protected ServerChannel owner;

	public ClientConnection(ServerChannel owner, Peer socket)
			throws SQLException {
		super(socket);
		this.owner = owner;
		assignChannelId();
		owner.server.registerConnection(this);
	}

	@Override
	protected int toChannelId(int id) {
		return id;
	}
}
