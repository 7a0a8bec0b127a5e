/*
 * Holds a packet's kind, type, payload and flags, and writeMessage frames a message into a
 * reusable ByteBuffer as length slot, prolog, type, flags and encoded data.
 */
package com.dorlafen.msg;

import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ObjectCodec;

import java.sql.SQLException;

/**
 * The Packet class represents a transport packet 
 */
public class Packet {
	public final static byte TYPE_REQUEST = 1;
	public final static byte TYPE_REPLY = 2;
	public byte kind = TYPE_REQUEST;
	public int type;
	public Object payload;
	public int flags;

	public Packet(int type, Object payload) {
		this.type = type;
		this.payload = payload;
	}
	
	public static void writeMessage(byte[] prolog, int type, int flags, Object data,
		ByteBuffer buffer, ObjectCodec encoding
	) {
		buffer.clear();
		// reserve room for the length written at offset 0 when done
		buffer.reserve(4);
		buffer.writeByte((byte)prolog.length);
		buffer.write(prolog);
		buffer.writeInt(type);
		buffer.writeInt(flags);
		try {
			// If data cannot be encoded, the SQLException is encoded in its place; a failure there
			// is dropped and the frame still gets its length.
			buffer.writeObject(data, encoding);
		} catch (SQLException e) {
			try {
				buffer.writeObject(e, encoding);
			} catch (SQLException e2) {
			}
		}
		buffer.putInt(0, buffer.size());
	}
	
}
