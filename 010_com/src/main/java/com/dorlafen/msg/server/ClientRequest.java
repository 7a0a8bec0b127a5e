package com.dorlafen.msg.server;

import com.dorlafen.global.SerialBuffer;

/**
 * A request that a client sent to a server channel: the handle of the object it is for, the
 * request number, the command, and its arguments in the buffer, which the answer is encoded into
 * afterwards. The header is the connection it came on and the answer goes back on.
 */
public class ClientRequest {
    public final ClientConnection header;
    public final int requestId;
    public final int type;
    public final SerialBuffer buffer;
    private final byte[] payload;

    public ClientRequest(ClientConnection header, byte[] data, int offset, int length, SerialBuffer buffer) {
        this.header = header;
        int pos = offset;
        int handleLength = readInt(data, pos);
        pos += 4;
        this.payload = new byte[handleLength];
        System.arraycopy(data, pos, payload, 0, handleLength);
        pos += handleLength;
        this.requestId = readInt(data, pos);
        pos += 4;
        this.type = readInt(data, pos);
        pos += 4;
        this.buffer = buffer;
        buffer.reset();
        buffer.write(data, pos, offset + length - pos);
    }

    private static int readInt(byte[] b, int p) {
        return ((b[p] & 0xFF) << 24) | ((b[p + 1] & 0xFF) << 16) | ((b[p + 2] & 0xFF) << 8) | (b[p + 3] & 0xFF);
    }

    /** The handle: the ids of the service, connection, statement and result set asked. */
    public byte[] getPayload() {
        return payload;
    }

    public ClientConnection getOwner() {
        return header;
    }
}
