/*
 * Encodes a request made of a code, int values and an optional extra object into a length-prefixed
 * buffer, and decodes responses back into those three fields.
 */
package com.dorlafen.msg;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCursor;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueHook;

import java.sql.SQLException;

public class PacketData {
    public int code;
    public int[] values;
    public Object extra;

    public PacketData(int code, int[] values, Object extra) {
        this.code = code;
        this.values = values;
        this.extra = extra;
    }

    public static void createRequest(ByteBuilder buf_arg, ValueHook key, int code, int[] values, Object extra) throws SQLException {
        // The layout is a 4-byte total length, the bytes 1 and 0, the code, then the encoded
        // values; the length is patched in last, once the count is known.
        buf_arg.reset();
        buf_arg.setLength(4);
        buf_arg.appendByte((byte) 1);
        buf_arg.appendByte((byte) 0);
        buf_arg.appendInt(code);
        if (extra == null) {
            ValueCodec.writeValue(buf_arg, values, key);
        } else {
            ValueCodec.writeValue(buf_arg, new Object[]{values, extra}, key);
        }
        buf_arg.putInt(0, buf_arg.getCount());
    }

    /**
     * Expects the code at offset 0 and the encoded value from offset 4; a bare int[] means there
     * is no extra, while an Object[] carries the values and then the extra.
     */
    public static PacketData readResponse(ByteBuilder buf_arg, ValueHook key) throws SQLException {
        int code = buf_arg.readIntAt(0);
        int[] values;
        Object extra = null;
        ByteCursor off = new ByteCursor(4);
        Object obj = ValueCodec.readValue(buf_arg.getBuffer(), off, key);
        if (obj instanceof int[])
            values = (int[]) obj;
        else {
            values = (int[]) ((Object[]) obj)[0];
            extra = ((Object[]) obj)[1];
        }
        return new PacketData(code, values, extra);
    }
}
