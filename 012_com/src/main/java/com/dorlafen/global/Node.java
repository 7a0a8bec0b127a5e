package com.dorlafen.global;

import java.sql.SQLException;

/**
 * An object that Buffer writes and reads in its own binary form: a one-byte type code, then what
 * writeTo puts after it. The Context that meets the code on reading makes an empty node of that
 * type and lets it read the rest.
 */
public interface Node {
	byte typeCode();

	void writeTo(Buffer out, Context context) throws SQLException;

	/**
	 * Reads this node's form from buffer at pos[0], moving pos[0] past it.
	 */
	Node readFrom(byte[] buffer, int[] pos, Context context) throws SQLException;
}
