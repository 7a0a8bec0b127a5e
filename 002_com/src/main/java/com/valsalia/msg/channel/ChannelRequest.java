package com.valsalia.msg.channel;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.ByteCodec;

/**
 * A request a channel read: [4 length][1 target length][target][4 request id][4 code][argument].
 * buffer holds the packet, its read position at the argument; the reply is written into it.
 */
class ChannelRequest {
    final Channel channel;
    final byte[] target;
    final int requestId;
    final int code;
    final ByteBuilder buffer;

    ChannelRequest(Channel channel, byte[] packet, int offset, int length, ByteBuilder buffer) {
        this.channel = channel;
        int n = packet[offset + 4] & 0xFF;
        this.target = new byte[n];
        System.arraycopy(packet, offset + 5, target, 0, n);
        this.requestId = ByteCodec.readInt(packet, offset + 5 + n, 4);
        this.code = ByteCodec.readInt(packet, offset + 9 + n, 4);
        buffer.reset();
        buffer.write(packet, offset, length);
        buffer.skip(13 + n);
        this.buffer = buffer;
    }
}
