package com.valsalia.msg.server;

import com.valsalia.global.SerialBuffer;
import com.valsalia.sql.common.RemoteChannel;
import com.valsalia.sql.common.SocketLayer;

import java.sql.SQLException;

/**
 * A client connection owned by a ServerHost. It shakes hands on creation, runs
 * on the manager's thread pool and queues received packets to its channel.
 * 
 */
public class ConnectionHandler extends RemoteChannel {
	short sequence2 = 0;
	protected ServerHost channel;

	protected boolean isClient() {
		return true;
	}

	protected SerialBuffer allocBuffer() {
		return channel.serverManager.borrowBuffer();
	}

	protected void dispatch(SerialBuffer sb) {
		channel.send(sb);
	}

	protected void handlePacket(byte[] encodedHead, int payloadSize,
			int callId, SerialBuffer nextPacket) {
		channel.enqueue(new InboundPacket(this, encodedHead, payloadSize,
				callId, nextPacket));
	}

	protected boolean isDone() {
		// or channel idle.
		return super.isDone() || channel.isIdle();
	}

	public void markClosed() {
		super.markClosed();
		// release from channel
		channel.connectionClosed(this);
	}

	public ConnectionHandler(ServerHost channel, SocketLayer socket)
			throws SQLException {
		super(socket);
		this.channel = channel;
		handshake();
		channel.serverManager.execute(this);
	}

	protected int computeTimeout(int callReturnTimeout) {
		return callReturnTimeout;
	}

}
