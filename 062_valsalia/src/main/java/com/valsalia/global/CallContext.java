package com.valsalia.global;

/**
 * The call a message server's reply answers, as RequestDispatcher makes it for each request: the
 * path of the object called, the request's sequence number and call code, and the buffer the
 * reply is written into.
 */
public class CallContext {
	public final byte[] path;
	public final int sequence;
	public final int code;
	public final SerialBuffer buffer;

	public CallContext(byte[] path, int sequence, int code, SerialBuffer buffer) {
		this.path = path;
		this.sequence = sequence;
		this.code = code;
		this.buffer = buffer;
	}
}
