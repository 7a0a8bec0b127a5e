package com.dorlafen.msg;

import com.dorlafen.global.Context;
import com.dorlafen.global.SerialBuffer;

import java.sql.SQLException;

/**
 * An event that a server pushes to its admin clients: the event code, the ids of the service,
 * connection and session it is about, and a value. Encoded, it starts with -1, which no response
 * does, then the code, the ids and the value.
 */
public class Notification {
    public final int type;
    public final int[] ids;
    public final Object payload;

    public Notification(int type, int[] ids, Object payload) {
        this.type = type;
        this.ids = ids;
        this.payload = payload;
    }

    public static void encode(SerialBuffer out, Context ctx, int type, int[] ids, Object payload) throws SQLException {
        out.reset();
        out.writeRawInt(-1);
        out.writeRawInt(type);
        out.serialize(ids, ctx);
        out.serialize(payload, ctx);
    }

    /** The notification in BUFFER, or null when it holds none. */
    public static Notification parse(SerialBuffer buffer, Context ctx) throws SQLException {
        if (buffer.size() < 8 || buffer.getInt(0) != -1) {
            return null;
        }
        int[] pos = SerialBuffer.newIndex();
        pos[0] = 8;
        int type = buffer.getInt(4);
        int[] ids = (int[]) SerialBuffer.readObject(buffer.getBuffer(), pos, ctx);
        Object payload = SerialBuffer.readObject(buffer.getBuffer(), pos, ctx);
        return new Notification(type, ids, payload);
    }
}
