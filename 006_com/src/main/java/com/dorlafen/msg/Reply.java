/*
 * Carries a reply's request id, index array and optional values, with static helpers that encode
 * them into a ByteBuffer and decode them back.
 */
package com.dorlafen.msg;

import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ObjectCodec;

import java.sql.SQLException;

/**
 * The Reply class represents a request reply
 */
public class Reply {
	public int requestId;
	public int[] indexes;
	public Object values;

	/**
	 * Constructs a new Reply
	 */
	public Reply(int requestId, int[] indexes, Object values) 
	{
		this.requestId = requestId;
		this.indexes = indexes;
		this.values = values;
	}

	public static void writeRequest(ByteBuffer buffer, ObjectCodec encoding, 
		int requestId, int[] indexes, Object values
	) throws SQLException {
		buffer.clear();
		// reserve room for the length written at offset 0 when done
		buffer.reserve(4);
		// After the length slot come two marker bytes, then the request id and one encoded object.
		buffer.writeByte((byte)1);
		buffer.writeByte((byte)0);
		buffer.writeInt(requestId);
		// Without values only the int[] is encoded, which readReply uses to tell the two shapes
		// apart.
		if (values == null) {
			buffer.writeObject((Object)indexes, encoding);
		} else {
			buffer.writeObject(new Object[]{indexes, values}, encoding);
		}
		buffer.putInt(0, buffer.size());
	}

	public static Reply readReply(ByteBuffer buffer, ObjectCodec encoding) throws SQLException {
		int requestId = buffer.getInt(0);
		int[] position = ByteBuffer.newPosition();
		position[0] = 4;
		Object v = ByteBuffer.readObject(buffer.getBuffer(), position, encoding);
		Object values = null;
		int[] indexes;
		// A decoded object that is neither an int[] nor an Object[] whose first element is an
		// int[] throws ClassCastException.
		if (v instanceof int[]) {
			indexes = (int[])v;
		} else {
			indexes = (int[])((Object[])v)[0];
			values = ((Object[])v)[1];
		}
		return new Reply(requestId, indexes, values);
	}
}
