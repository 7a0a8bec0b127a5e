/*
 * Encodes and decodes a message that carries a statement id, an int array and an optional extra
 * value.
 */
package com.dorlafen.msg;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.CustomTypeHandler;

import java.sql.SQLException;

public class IntArrayResult {
    public int statementId;
    public int[] values;
    public Object extra;

    public IntArrayResult(int statementId, int[] values, Object extra) {
        this.statementId = statementId;
        this.values = values;
        this.extra = extra;
    }

    /**
     * Reserves four bytes, writes the bytes 1 and 0 and the statement id, then the array alone or
     * an array-and-extra pair. The whole size, header included, is finally written big-endian at
     * offset 0.
     */
    public static void writeExecute(ByteBuilder buffer, CustomTypeHandler ctx, int statementId, int[] values, Object extra) throws SQLException {
        buffer.clear();
        buffer.setSize(4);
        buffer.writeRawByte((byte) 1);
        buffer.writeRawByte((byte) 0);
        buffer.writeRawInt(statementId);
        if (extra == null)
            ValueCodec.writeValueWith(buffer, values, ctx);
        else
            ValueCodec.writeValueWith(buffer, new Object[]{values, extra}, ctx);
        buffer.putBigEndianInt(0, buffer.size());
    }

    // The payload is either the int array alone or a pair of the array and an extra value.
    public static IntArrayResult readResult(ByteBuilder buf, CustomTypeHandler ctx) throws SQLException {
        // Expects the statement id in the first four bytes and the encoded value from offset 4, so
        // it cannot take the six-byte header that writeExecute writes.
        int statementId = buf.readIntAt(0);
        int[] offsetParam = ValueCodec.newCursor();
        offsetParam[0] = 4;
        Object tmp = ValueCodec.readBytesWith(buf.rawBuffer(),
                offsetParam, ctx);
        int[] spaceOffset;
        Object extra;
        // A bare int array means the sender passed no extra value.
        if (tmp instanceof int[]) {
            spaceOffset = (int[]) tmp;
            extra = null;
        } else {
            spaceOffset = (int[]) ((Object[]) tmp)[0];
            extra = ((Object[]) tmp)[1];
        }
        return new IntArrayResult(statementId, spaceOffset, extra);
    }
}
