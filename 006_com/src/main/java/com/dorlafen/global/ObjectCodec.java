package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Takes over the writing and reading of the value types it knows, for ByteBuffer.writeObject and
 * readObject.
 */
public interface ObjectCodec {
	/**
	 * Writes value when this codec knows its type; false leaves it to the buffer. args carries
	 * what a caller passes beside the value, one slot at least.
	 */
	public boolean writeValue(ByteBuffer buffer, Object[] args, Object value) throws SQLException;

	/**
	 * Reads the value at position, or gives ByteBuffer.UNHANDLED with the position unchanged.
	 */
	public Object readValue(byte[] bytes, int[] position) throws SQLException;
}
