package com.dorlafen.msg.server;

import com.dorlafen.global.ByteBuffer;

/**
 * A request read off a client connection: the route to the object it is for (its length tells
 * the kind: 2 control, up to 4 server, 8 connection, 12 statement, longer a result set), the id
 * the reply carries back, the function code and the arguments.
 */
public class Request {
	public final int messageId;
	public final int code;
	public final ByteBuffer payload;
	public final ServerConnection channel;
	private final byte[] route;

	public Request(byte[] route, int messageId, int code, ByteBuffer payload, ServerConnection channel) {
		this.route = route;
		this.messageId = messageId;
		this.code = code;
		this.payload = payload;
		this.channel = channel;
	}

	public byte[] getRoute() {
		return route;
	}
}
