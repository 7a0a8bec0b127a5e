package com.valsalia.collect;

/**
 * A reply packet: [4 length][1 handle length][handle][4 request id][4 function][reply value]. The
 * header becomes the key; buffer holds the packet, its read position at the reply value.
 */
public class Response extends ResponseKey {
    public final ByteBuilder buffer;

    public Response(byte[] packet, int offset, int length, ByteBuilder reader) {
        super(handleOf(packet, offset), ByteCodec.readInt(packet, offset + 5 + (packet[offset + 4] & 0xFF), 4),
                ByteCodec.readInt(packet, offset + 9 + (packet[offset + 4] & 0xFF), 4));
        if (reader == null)
            reader = new ByteBuilder(length);
        reader.reset();
        reader.write(packet, offset, length);
        reader.skip(13 + (packet[offset + 4] & 0xFF));
        this.buffer = reader;
    }

    private static byte[] handleOf(byte[] packet, int offset) {
        int n = packet[offset + 4] & 0xFF;
        byte[] h = new byte[n];
        System.arraycopy(packet, offset + 5, h, 0, n);
        return h;
    }
}
