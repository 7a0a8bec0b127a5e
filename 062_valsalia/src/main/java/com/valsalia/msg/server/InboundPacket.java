package com.valsalia.msg.server;

import com.valsalia.global.BufferedPacket;
import com.valsalia.global.SerialBuffer;

/**
 * A packet received by a ConnectionHandler and queued to its channel.
 * 
 */
class InboundPacket extends BufferedPacket {
	ConnectionHandler owner;

	public InboundPacket(ConnectionHandler owner, byte[] headBuffer,
			int payloadSize, int callId, SerialBuffer nextPacket) {
		super(headBuffer, payloadSize, callId, nextPacket);
		this.owner = owner;
	}
}
