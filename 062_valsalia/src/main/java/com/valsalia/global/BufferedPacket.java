package com.valsalia.global;

/**
 * A request as the channel reads it: the address it is sent to (the session key, then the ids of
 * the connection, statement or result set), the request's sequence number, its call code and the
 * payload that follows. The sender writes them in that order (address length, address, sequence,
 * code, payload).
 */
public class BufferedPacket {
    public byte[] path;
    public int sequence;
    public int code;
    public SerialBuffer payload;

    public BufferedPacket(byte[] path, int sequence, int code, SerialBuffer payload) {
        this.path = path;
        this.sequence = sequence;
        this.code = code;
        this.payload = payload;
    }
}
