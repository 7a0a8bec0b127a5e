/*
 * Holds a frame's type, state, request id and payload, while writeRequest serializes a command
 * into a reusable ByteBuilder.
 */
package com.dorlafen.msg;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueHook;

import java.sql.SQLException;

public class MessageFrame {
	public static void writeRequest(byte[] command, int resultId, int requestId, Object data,
                                    ByteBuilder buf, ValueHook valueHook) {
		// The buffer is reset, then four leading bytes are reserved for the total length, which
		// putInt fills in last once the count is known.
		buf.reset();
		// length
		buf.setLength(4);
		// command name
		buf.appendByte((byte) command.length);
		buf.write(command);
		// result, error id
		buf.appendInt(resultId);
		// request id
		buf.appendInt(requestId);
        try {
            ValueCodec.writeValue(buf, data, valueHook);
        } catch (SQLException ex) {
            try {
                ValueCodec.writeValue(buf, ex, valueHook);
            } catch (SQLException ex1) {
            }
        }
		buf.putInt(0, buf.getCount());
	}

	public byte type = TYPE_DATA;
	public int state;
	public int requestId;
	public Object payload;
	public static final byte TYPE_DATA = 1;
	public static final byte TYPE_CONTROL = 2;

    public MessageFrame(int requestId, Object payload) {
        this.requestId = requestId;
        this.payload = payload;
    }
}
