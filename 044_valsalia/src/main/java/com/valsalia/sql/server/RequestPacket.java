package com.valsalia.sql.server;

import com.valsalia.global.ExpandableByteStream;

/**
 * One call a client sent: the session it came on, the handle of the object it addresses, its
 * sequence number, its operation code and its serialized arguments.
 */
public class RequestPacket {
    protected ClientSession handler;
    protected byte[] handle;
    protected int requestId;
    protected int op;
    protected ExpandableByteStream arg;

    public RequestPacket(ClientSession handler, byte[] handle, int requestId, int op, ExpandableByteStream arg) {
        this.handler = handler;
        this.handle = handle;
        this.requestId = requestId;
        this.op = op;
        this.arg = arg;
    }
}
