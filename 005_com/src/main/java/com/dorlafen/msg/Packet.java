package com.dorlafen.msg;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.CustomTypeHandler;

import java.sql.SQLException;

/**
 * A new packet starts as KIND_NEW; kind is a public field that callers change directly.
 */
public class Packet {
    public int count;
    public byte kind = KIND_NEW;
    public int offset;
    public Object payload;
    public static final byte KIND_NEW = 1;
    public static final byte KIND_DO = 2;


    public Packet(int count, Object obj) {
        this.count = count;
        this.payload = obj;
    }

    // Writes the request after a four-byte header, then stores the total size in that header.
    // A failure while encoding the value is written in its place.
    public static void writeRequest(byte[] uri, int parameterId, int blobId, Object paramValue,
                                    ByteBuilder buffer, CustomTypeHandler ctx) {
        buffer.clear();
        buffer.setSize(4);
        // The uri length goes into one byte, so only lengths up to 255 survive this cast.
        buffer.writeRawByte((byte) uri.length);
        buffer.write(uri);
        buffer.writeRawInt(parameterId);
        buffer.writeRawInt(blobId);
        try {
            ValueCodec.writeValueWith(buffer, paramValue, ctx);
        } catch (SQLException ex) {
            try {
                ValueCodec.writeValueWith(buffer, ex, ctx);
            } catch (SQLException ignored) {
            }
        }
        buffer.putBigEndianInt(0, buffer.size());
    }

}
