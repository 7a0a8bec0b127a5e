package com.valsalia.sql.server;

import com.valsalia.global.ByteArrayBuilder;

/**
 * A call a client sent over a channel: the handle of the object it is made on (data: 2 bytes for
 * an admin session, 4 more per level from connection to result), the request id and call code,
 * and the buffer that holds the call's arguments and then its answer.
 */
public class Request {
    public final Channel channel;
    public final byte[] data;
    public final int id;
    public final int code;
    public final ByteArrayBuilder reply;

    public Request(Channel channel, byte[] data, int id, int code, ByteArrayBuilder reply) {
        this.channel = channel;
        this.data = data;
        this.id = id;
        this.code = code;
        this.reply = reply;
    }
}
