package com.valsalia.global;

import java.sql.SQLException;

/**
 * Writes and reads the objects of its own kinds inside ByteBuilder's object records (the JSON nodes
 * of ObjectCodec); other objects it hands back to the builder.
 */
public interface CodecHandler {
	/** Writes obj to builder; true when written. */
	boolean encode(ByteBuilder builder, Object obj) throws SQLException;

	/** Reads the object at position[0] and moves position past it. */
	Object decode(byte[] data, int[] position) throws SQLException;
}
