/*
 * Declares transport operations: a shared buffer and codec, raw frame writes, and reading and
 * writing Frame packets.
 */
package com.dorlafen.msg;

import com.dorlafen.global.ObjectCodec;

import java.sql.SQLException;

public interface Transport {
	byte[] getBuffer();
	ObjectCodec getEncoding();
	void write(
		byte type, int flags, int plainTextSize, byte[] buffer, 
		int offset, int length
	) throws SQLException;
	Frame readPacket() throws SQLException;
	void writePacket(Frame packet);
}
