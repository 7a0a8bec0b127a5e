package com.dorlafen.msg;

import com.dorlafen.global.Context;
import com.dorlafen.global.Response;
import com.dorlafen.global.SerialBuffer;

import java.sql.SQLException;

/**
 * A message of the protocol and its encoding. An encoded message is the handle of the object it
 * is for (an int length, then the bytes), the request number, the command and then the
 * serialized payload.
 */
public class MessageEncoder {
    /** 1 for a message sent before all others. */
    public int priority;
    /** The kind of message, which a later one of the same kind and id replaces. */
    public int type;
    /** The command sent. */
    public int id;
    /** The payload sent. */
    public Object flags;

    public MessageEncoder(int command, Object payload) {
        this.type = command;
        this.id = command;
        this.flags = payload;
    }

    public MessageEncoder(int priority, int type, int command, Object payload) {
        this.priority = priority;
        this.type = type;
        this.id = command;
        this.flags = payload;
    }

    /** Encodes a message into OUT, which is emptied first. */
    public static void encode(byte[] handle, int requestId, int command, Object payload, SerialBuffer out, Context ctx) {
        out.reset();
        if (handle == null) {
            handle = new byte[0];
        }
        out.writeRawInt(handle.length);
        out.write(handle, 0, handle.length);
        out.writeRawInt(requestId);
        out.writeRawInt(command);
        try {
            out.serialize(payload, ctx);
        } catch (SQLException e) {
            out.reset();
            out.writeRawInt(handle.length);
            out.write(handle, 0, handle.length);
            out.writeRawInt(requestId);
            out.writeRawInt(command);
            try {
                out.serialize(e, ctx);
            } catch (SQLException e2) {
                throw new IllegalStateException(e2);
            }
        }
    }

    /** Reads back a message that encode wrote in LEN bytes of DATA from OFF. */
    public static Response decode(byte[] data, int off, int len, Context ctx) throws SQLException {
        int[] pos = SerialBuffer.newIndex();
        pos[0] = off;
        int handleLength = readInt(data, pos);
        byte[] handle = new byte[handleLength];
        System.arraycopy(data, pos[0], handle, 0, handleLength);
        pos[0] += handleLength;
        int requestId = readInt(data, pos);
        int command = readInt(data, pos);
        Object value = pos[0] < off + len ? SerialBuffer.readObject(data, pos, ctx) : null;
        return new Response(handle, requestId, command, value);
    }

    static int readInt(byte[] data, int[] pos) {
        int v = ((data[pos[0]] & 0xFF) << 24) | ((data[pos[0] + 1] & 0xFF) << 16) | ((data[pos[0] + 2] & 0xFF) << 8)
                | (data[pos[0] + 3] & 0xFF);
        pos[0] += 4;
        return v;
    }
}
