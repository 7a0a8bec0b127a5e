package com.dorlafen.global;

import java.sql.SQLException;

/**
 * A value that writes and reads its own body after the type byte a codec wrote for it.
 */
public interface BinaryValue {
	public byte getTypeCode();

	public void writeTo(ByteBuffer buffer, ObjectCodec codec) throws SQLException;

	public BinaryValue readFrom(byte[] bytes, int[] position, ObjectCodec codec) throws SQLException;
}
