package com.valsalia.sql.common;

import com.valsalia.global.ByteArrayBuilder;

import java.sql.SQLException;

/**
 * A notice a server posts to its admin clients, or a client sends without waiting for an answer:
 * its type (the event code), the ids of the objects it concerns and its data. On the wire it is a
 * plain packet: the 4-byte length, a signature length of 1, one spare byte, then the encoded
 * type, ids and data.
 */
public class Message {
    public final int type;
    public final int[] id;
    public final Object data;

    public Message(int type, int[] id, Object data) {
        this.type = type;
        this.id = id;
        this.data = data;
    }

    /** Writes a whole packet into b (reset first). */
    public static void write(ByteArrayBuilder b, int type, int[] id, Object data) throws SQLException {
        b.reset();
        b.setCount(4);
        b.writeByte((byte) 1);
        b.writeByte((byte) 0);
        ArgumentCodec.encode(b, new Object[] {new int[] {type}, id, data});
        b.putInt(0, b.getCount());
    }

    /** The message in the body of a plain packet (the bytes after its two signature bytes). */
    public static Message read(ByteArrayBuilder body) throws SQLException {
        Object[] o = (Object[]) ArgumentCodec.decode(body);
        return new Message(((int[]) o[0])[0], (int[]) o[1], o[2]);
    }
}
