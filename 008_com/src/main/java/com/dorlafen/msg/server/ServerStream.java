/*
 * Wraps one received request frame from a ServerSession as a typed byte segment that also serves
 * as a Channel. Handlers read the command and the argument buffer, which is still undecoded.
 * getHandler, sendFrame and getSession all delegate to the owning session, so replies go back over
 * the connection the request arrived on.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.CustomCodec;
import com.dorlafen.msg.ProtocolConnection;

import java.sql.SQLException;

public class ServerStream extends com.dorlafen.global.TypedByteSegment implements com.dorlafen.msg.Channel {
    ServerSession channel;
    /** The frame's fields: its target (getBytes) names the object, code the request, sequence the command. */
    final int requestId;
    final int type;
    final int command;
    final com.dorlafen.global.BinaryBuffer buffer;

    /**
     * The four frame values go to the segment as given; the fields keep the type argument as
     * requestId and size as both type and command.
     */
    public ServerStream(ServerSession channel, byte[] data, int type, int size, com.dorlafen.global.BinaryBuffer codec) {
        super(data, type, size, codec);
        this.channel = channel;
        this.requestId = type;
        this.type = size;
        this.command = size;
        this.buffer = codec;
    }

    /** The command the request names. */
    public int getCommand() {
        return this.command;
    }

    /** The request's argument value, not read yet. */
    public com.dorlafen.global.BinaryBuffer getArguments() {
        return this.buffer;
    }

    @Override
    public CustomCodec getHandler() {
        return this.channel.engine.getContext();
    }

    @Override
    public void sendFrame(byte byte1, int w1, int w2, byte[] data, int offset, int len) throws SQLException {
        // Nothing is buffered here; each frame is written straight through the owning session.
        this.channel.writeFrame(byte1, w1, w2, data, offset, len);
    }

    @Override
    public ProtocolConnection getSession() throws SQLException {
        return this.channel;
    }

    @Override
    public void setSession(ProtocolConnection session) {
    }
}
