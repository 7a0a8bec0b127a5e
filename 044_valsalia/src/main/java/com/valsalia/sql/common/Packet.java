package com.valsalia.sql.common;

import com.valsalia.global.ExpandableByteStream;

import java.sql.SQLException;

/**
 * A status code with optional indices and an optional payload.
 */
public class Packet {
    public int status;
    public int[] indexes;
    public Object payload; // null when absent

    public Packet(int status, int[] ix, Object payload) {
        this.status = status; this.indexes = ix; this.payload = payload;
    }

    /**
     * Writes a request into the buffer:
     *   4-byte length + bytes 1 and 0 + int operation code + serialized body
     * (the indices alone, or indices and payload as an Object[]).
     */
    public static void writeRequest(ExpandableByteStream raw, int op, int[] indexes, Object payload) throws SQLException {
        raw.reset();
        raw.setCount(4);
        raw.writeByte((byte) 1);
        raw.writeByte((byte) 0);
        raw.writeInt(op);
        if (payload == null) {
            ProtocolUtil.serialize(raw, indexes);
        } else {
            ProtocolUtil.serialize(raw, new Object[]{indexes, payload});
        }
        raw.putInt(0, raw.getCount()); // header length field
    }

    /** Reads a Packet from a response buffer: status code + payload. */
    public static Packet readResponse(ExpandableByteStream raw) throws SQLException {
        int status = raw.getInt(0);
        Object o = ProtocolUtil.deserialize(raw.getBuffer(), 4, raw.getCount() - 4);
        int[] indexes = null;
        Object payload = null;
        if (o instanceof int[]) {
            indexes = (int[]) o;
        } else {
            indexes = (int[]) ((Object[]) o)[0];
            payload = ((Object[]) o)[1];
        }
        return new Packet(status, indexes, payload);
    }
}
