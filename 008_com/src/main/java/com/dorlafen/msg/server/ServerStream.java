package com.dorlafen.msg.server;

import com.dorlafen.global.CustomCodec;
import com.dorlafen.msg.ProtocolConnection;

import java.sql.SQLException;

public class ServerStream extends com.dorlafen.global.TypedByteSegment implements com.dorlafen.msg.Channel {
    ServerSession channel;

    public ServerStream(ServerSession channel, byte[] data, int type, int size, com.dorlafen.global.BinaryBuffer codec) {
        super(data, type, size, codec);
        this.channel = channel;
    }

    @Override
    public CustomCodec getHandler() {
        return this.channel.engine.getContext();
    }

    @Override
    public void sendFrame(byte byte1, int w1, int w2, byte[] data, int offset, int len) throws SQLException {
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
